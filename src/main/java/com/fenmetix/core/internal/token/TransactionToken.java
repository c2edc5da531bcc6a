/*
 * Holds a token that links a client auth token id, a kiosk auth token id and an entitlement token
 * id to a timestamp, all stored as 64-bit values on top of the signed token base. Equality and
 * hashing extend the base token's result with these four fields.
 */
package com.fenmetix.core.internal.token;

/**
 * A signed token linking client and kiosk auth tokens to an entitlement token.
 * 
 */
public class TransactionToken extends SignedToken {
	private static final long serialVersionUID = 5210031576083867663L;
	private long clientAuthTokenId;
	private long kioskAuthTokenId;
	private long entitlementTokenId;
	private long timestamp;

	public long getEntitlementTokenId() {
		return entitlementTokenId;
	}

	/**
	 * @param entitlementTokenId
	 *            The id of the entitlement token used.
	 */
	public void setEntitlementTokenId(long entitlementTokenId) {
		this.entitlementTokenId = entitlementTokenId;
	}

	public long getClientAuthTokenId() {
		return clientAuthTokenId;
	}

	/**
	 * @param clientAuthTokenId
	 *            The id of the client's {@link AuthToken}.
	 */
	public void setClientAuthTokenId(long clientAuthTokenId) {
		this.clientAuthTokenId = clientAuthTokenId;
	}

	public long getKioskAuthTokenId() {
		return kioskAuthTokenId;
	}

	/**
	 * @param kioskAuthTokenId
	 *            The id of the kiosk's {@link AuthToken}.
	 */
	public void setKioskAuthTokenId(long kioskAuthTokenId) {
		this.kioskAuthTokenId = kioskAuthTokenId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Each long is folded into an int by XORing its high and low halves, as Long.hashCode
		// does. For example, 0x0000000100000002 folds to 1 ^ 2 = 3.
		result = prime * result + (int) (clientAuthTokenId ^ (clientAuthTokenId >>> 32));
		result = prime * result + (int) (entitlementTokenId ^ (entitlementTokenId >>> 32));
		result = prime * result + (int) (kioskAuthTokenId ^ (kioskAuthTokenId >>> 32));
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The base comparison runs first, so two transaction tokens are equal only when their
		// inherited token fields match as well as the four fields checked below.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TransactionToken other = (TransactionToken) obj;
		if (clientAuthTokenId != other.clientAuthTokenId) {
			return false;
		}
		if (entitlementTokenId != other.entitlementTokenId) {
			return false;
		}
		if (kioskAuthTokenId != other.kioskAuthTokenId) {
			return false;
		}
		if (timestamp != other.timestamp) {
			return false;
		}
		return true;
	}

}
