/*
 * Key manager that also holds the server's public key.
 */
package com.fenmetix.core.internal.crypto;

import java.security.PublicKey;

public interface DeviceKeyManager extends KeyManager {

	public PublicKey getServerPublicKey();

}
