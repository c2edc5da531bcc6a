/*
 * Key manager with an added self-check of its keys.
 */
package com.fenmetix.core.internal.crypto;

public interface BackendKeyManager extends KeyManager {

    public boolean isHealthy();

}
