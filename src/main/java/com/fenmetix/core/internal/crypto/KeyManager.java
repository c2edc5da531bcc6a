/*
 * Gives a public key, a signature algorithm name, and signatures over byte arrays.
 */
package com.fenmetix.core.internal.crypto;

import java.security.PublicKey;

public interface KeyManager {

	public PublicKey getPublicKey();

	public String getAlgorithm();

	public byte[] createSignature(byte[] dataArray) throws Exception;

}
