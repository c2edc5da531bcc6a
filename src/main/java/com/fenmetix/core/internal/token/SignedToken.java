/*
 * Holds the server-signed token fields as a mutable bean and gives them value semantics: equals
 * and hashCode cover every field and compare the byte arrays by content, while the nested
 * comparator sorts by id only. Subclasses such as AuthToken extend both methods and rely on the
 * exact-class check in equals.
 */
package com.fenmetix.core.internal.token;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Common part of all tokens issued and signed by the server: the fixed header fields, optional
 * application data and the signature over the encoded payload (see TokenTlvConverter).
 */
public class SignedToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte version;
	private byte type;
	private long id;
	private int issuerId;
	/** Epoch milliseconds, inclusive. */
	private long notValidBefore;
	/** Epoch milliseconds, inclusive. */
	private long notValidAfter;
	/**
	 * The getters hand out these arrays themselves, so changing one changes this token's equality
	 * and hash.
	 */
	private byte[] applicationData;
	private byte[] signature;

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIssuerId() {
		return issuerId;
	}

	public void setIssuerId(int issuerId) {
		this.issuerId = issuerId;
	}

	public long getNotValidBefore() {
		return notValidBefore;
	}

	public void setNotValidBefore(long notValidBefore) {
		this.notValidBefore = notValidBefore;
	}

	public long getNotValidAfter() {
		return notValidAfter;
	}

	public void setNotValidAfter(long notValidAfter) {
		this.notValidAfter = notValidAfter;
	}

	public byte[] getApplicationData() {
		return applicationData;
	}

	public void setApplicationData(byte[] applicationData) {
		this.applicationData = applicationData;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + version;
		result = prime * result + type;
		// Each long is folded high half against low half, as Long.hashCode does; e.g. id
		// 0x100000001 gives 0x100000000 after the xor and 0 after the int cast.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + issuerId;
		result = prime * result + (int) (notValidBefore ^ (notValidBefore >>> 32));
		result = prime * result + (int) (notValidAfter ^ (notValidAfter >>> 32));
		result = prime * result + Arrays.hashCode(applicationData);
		result = prime * result + Arrays.hashCode(signature);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// This checks for the exact class, not instanceof. A SignedToken therefore never equals an
		// AuthToken with the same fields, and AuthToken.equals reaches its cast only for another
		// AuthToken.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		SignedToken other = (SignedToken) obj;
		return version == other.version && type == other.type && id == other.id && issuerId == other.issuerId
				&& notValidBefore == other.notValidBefore && notValidAfter == other.notValidAfter
				&& Arrays.equals(applicationData, other.applicationData) && Arrays.equals(signature, other.signature);
	}

	/**
	 * Orders tokens in TLV lists by their id, so both sides encode a list in the same order.
	 */
	public static class SignedTokenComparator implements Comparator<SignedToken> {
		@Override
		public int compare(SignedToken o1, SignedToken o2) {
			// Ties give 0, so tokens with equal ids get the same position. Long.compare avoids the
			// overflow a subtraction would hit, e.g. with ids Long.MIN_VALUE and 1.
			return Long.compare(o1.getId(), o2.getId());
		}
	}
}
