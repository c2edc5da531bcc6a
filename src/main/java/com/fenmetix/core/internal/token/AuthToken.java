package com.fenmetix.core.internal.token;

import java.util.Arrays;

/**
 * A token issued by the server to a device, binding the device's public key (X.509 encoded EC
 * key) to the token id. The holder signs messages with the matching private key.
 */
public class AuthToken extends SignedToken {

	private static final long serialVersionUID = 1L;

	private byte[] publicKey;

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Arrays.hashCode(publicKey);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		return Arrays.equals(publicKey, ((AuthToken) obj).publicKey);
	}

	@Override
	public String toString() {
		return "AuthToken [id=" + getId() + ", notValidBefore=" + getNotValidBefore() + ", notValidAfter=" + getNotValidAfter() + "]";
	}
}
