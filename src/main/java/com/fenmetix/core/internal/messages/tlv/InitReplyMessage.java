/*
 * Models the client's answer to the init message as a TLV list tagged INIT_REPLY_MESSAGE. It
 * carries the client's auth token, both nonces, a timestamp and a nested list of entitlement
 * tokens. Token fields are converted by TokenTlvConverter, and the timestamp is stored as 8
 * big-endian bytes and decoded on read, as in InitMessage. equals and hashCode compare all five
 * fields.
 */
package com.fenmetix.core.internal.messages.tlv;

import com.fenmetix.core.internal.parser.tlv.annotations.Convert;
import com.fenmetix.core.internal.parser.tlv.annotations.Tlv;
import com.fenmetix.core.internal.parser.tlv.annotations.TlvList;
import com.fenmetix.core.internal.token.AuthToken;
import com.fenmetix.core.internal.token.EntitlementToken;
import com.fenmetix.core.internal.token.SignedToken;
import com.fenmetix.core.internal.token.TokenTlvConverter;
import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.List;

@TlvList(TlvTypes.INIT_REPLY_MESSAGE)
public class InitReplyMessage {
	@Convert(converter = TokenTlvConverter.class)
	@Tlv(TlvTypes.CLIENT_AUTHTOKEN)
	private AuthToken clientAuthToken;
	
	@Tlv(TlvTypes.CLIENT_NONCE)
	private ByteArray clientNonce;
	
	/**
	 * A nested TLV list tagged ENTITLEMENT_TOKEN_LIST in which each entry is tagged
	 * ENTITLEMENT_TOKEN and converted to an EntitlementToken. SignedToken.SignedTokenComparator is
	 * named as the order for the entries.
	 */
	@Convert(converter = TokenTlvConverter.class, targetType = EntitlementToken.class)
	@TlvList(
			type = TlvTypes.ENTITLEMENT_TOKEN_LIST,
			genericEntry = @Tlv(TlvTypes.ENTITLEMENT_TOKEN),
			order = SignedToken.SignedTokenComparator.class
			)
	private List<EntitlementToken> entitlementTokenList;
	
	/**
	 * Uses the same KIOSK_NONCE tag as the nonce field in InitMessage.
	 */
	@Tlv(TlvTypes.KIOSK_NONCE)
	private ByteArray kioskNonce;
	
	@Tlv(TlvTypes.TIMESTAMP)
	private ByteArray timestamp;

	public AuthToken getClientAuthToken() {
		return clientAuthToken;
	}

	public void setClientAuthToken(AuthToken clientAuthToken) {
		this.clientAuthToken = clientAuthToken;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it change this message. The setter
	 * likewise keeps the reference it is given.
	 */
	public List<EntitlementToken> getEntitlementTokenList() {
		return entitlementTokenList;
	}

	public void setEntitlementTokenList(List<EntitlementToken> entitlementTokenList) {
		this.entitlementTokenList = entitlementTokenList;
	}

	public ByteArray getKioskNonce() {
		return kioskNonce;
	}

	public void setKioskNonce(ByteArray kioskNonce) {
		this.kioskNonce = kioskNonce;
	}

	public ByteArray getClientNonce() {
		return clientNonce;
	}

	public void setClientNonce(ByteArray clientNonce) {
		this.clientNonce = clientNonce;
	}

	/**
	 * Needs the timestamp to be set or parsed, because there is no default value here. The 8 bytes
	 * are decoded as a signed big-endian long.
	 */
	public long getTimestamp() {
		return new BigInteger(timestamp.toArray()).longValue();
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = ByteSlice.of(ByteBuffer.allocate(8).putLong(timestamp).array());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((clientAuthToken == null) ? 0 : clientAuthToken.hashCode());
		result = prime * result + ((clientNonce == null) ? 0 : clientNonce.hashCode());
		// List.hashCode depends on element order, so the same tokens in a different order give a
		// different hash. equals behaves the same way.
		result = prime * result + ((entitlementTokenList == null) ? 0 : entitlementTokenList.hashCode());
		result = prime * result + ((kioskNonce == null) ? 0 : kioskNonce.hashCode());
		result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InitReplyMessage other = (InitReplyMessage) obj;
		if (clientAuthToken == null) {
			if (other.clientAuthToken != null)
				return false;
		} else if (!clientAuthToken.equals(other.clientAuthToken))
			return false;
		if (clientNonce == null) {
			if (other.clientNonce != null)
				return false;
		} else if (!clientNonce.equals(other.clientNonce))
			return false;
		if (entitlementTokenList == null) {
			if (other.entitlementTokenList != null)
				return false;
		} else if (!entitlementTokenList.equals(other.entitlementTokenList))
			return false;
		if (kioskNonce == null) {
			if (other.kioskNonce != null)
				return false;
		} else if (!kioskNonce.equals(other.kioskNonce))
			return false;
		if (timestamp == null) {
			if (other.timestamp != null)
				return false;
		} else if (!timestamp.equals(other.timestamp))
			return false;
		return true;
	}
	
}
