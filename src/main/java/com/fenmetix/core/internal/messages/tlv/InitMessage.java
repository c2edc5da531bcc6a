/*
 * Models the message a kiosk sends to open a connection as a TLV list tagged INIT_MESSAGE, with
 * each annotated field mapped to a tag from TlvTypes. The auth token and entitlement filter pass
 * through the converter classes named in @Convert, while nonce, timestamp and timeout stay as raw
 * byte fields. Timestamp and timeout are written as fixed-width big-endian bytes and turned back
 * into numbers on each read. equals and hashCode cover the same five fields, so two messages match
 * exactly when every field's contents match.
 */
package com.fenmetix.core.internal.messages.tlv;

import com.fenmetix.core.internal.parser.tlv.annotations.Convert;
import com.fenmetix.core.internal.parser.tlv.annotations.Tlv;
import com.fenmetix.core.internal.parser.tlv.annotations.TlvList;
import com.fenmetix.core.internal.token.AuthToken;
import com.fenmetix.core.internal.token.EntilementFilterTlvConverter;
import com.fenmetix.core.internal.token.TokenTlvConverter;
import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;

import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * INIT_MESSAGE is sent from the kiosk to the client to initialize the
 * connection. {@link InitReplyMessage} holds the reply from the client.
 */
@TlvList(TlvTypes.INIT_MESSAGE)
public class InitMessage {
	
	/**
	 * Returned by getTimeout when no TIMEOUT entry is present, for example when a parsed message
	 * left that field null.
	 */
	private static final int STANDARD_TIMEOUT = 4000;
	
	/**
	 * TokenTlvConverter converts between the KIOSK_AUTHTOKEN entry and the AuthToken object.
	 */
	@Convert(converter = TokenTlvConverter.class)
	@Tlv(TlvTypes.KIOSK_AUTHTOKEN)
	private AuthToken kioskAuthToken;
	
	/**
	 * The filter is not a raw byte field, so EntilementFilterTlvConverter does the conversion
	 * between it and its TLV value.
	 */
	@Convert(converter = EntilementFilterTlvConverter.class)
	@Tlv(TlvTypes.ENTITLEMENT_FILTER)
	private EntitlementFilter entitlementFilter;
	
	@Tlv(TlvTypes.KIOSK_NONCE)
	private ByteArray kioskNonce;
	
	@Tlv(TlvTypes.TIMESTAMP)
	private ByteArray timestamp;
	
	@Tlv(TlvTypes.TIMEOUT)
	private ByteArray timeout;
	
	public AuthToken getKioskAuthToken() {
		return kioskAuthToken;
	}

	public void setKioskAuthToken(AuthToken kioskAuthToken) {
		this.kioskAuthToken = kioskAuthToken;
	}

	public EntitlementFilter getEntitlementFilter() {
		return entitlementFilter;
	}

	public void setEntitlementFilter(EntitlementFilter entitlementFilter) {
		this.entitlementFilter = entitlementFilter;
	}

	public ByteArray getKioskNonce() {
		return kioskNonce;
	}

	public void setKioskNonce(ByteArray kioskNonce) {
		this.kioskNonce = kioskNonce;
	}

	/**
	 * Reads the bytes as a signed big-endian number, so the 8 bytes from setTimestamp give back
	 * the same long. Unlike timeout there is no default here, so timestamp must be set or parsed
	 * first.
	 */
	public long getTimestamp() {
		return new BigInteger(timestamp.toArray()).longValue();
	}

	/**
	 * ByteBuffer is big-endian by default, so 1000 becomes 00 00 00 00 00 00 03 E8.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = ByteSlice.of(ByteBuffer.allocate(8).putLong(timestamp).array());
	}

	public int getTimeout() {
		if (this.timeout == null) {
			return STANDARD_TIMEOUT;
		}
		// setTimeout(4000) stores 00 00 0F A0, which reads back as 4000. intValue keeps only the
		// low 32 bits of the decoded value.
		return new BigInteger(timeout.toArray()).intValue();
	}
	/**
	 * A timeout that the kiosk suggests for the <i>client to reply to the
	 * kiosks message</i>.
	 */
	public void setTimeout(int timeout) {
		// converting to byte slice
		this.timeout = ByteSlice.of(ByteBuffer.allocate(Integer.BYTES).putInt(timeout).array());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entitlementFilter == null) ? 0 : entitlementFilter.hashCode());
		result = prime * result + ((kioskAuthToken == null) ? 0 : kioskAuthToken.hashCode());
		result = prime * result + ((kioskNonce == null) ? 0 : kioskNonce.hashCode());
		result = prime * result + ((timeout == null) ? 0 : timeout.hashCode());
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
		InitMessage other = (InitMessage) obj;
		if (entitlementFilter == null) {
			if (other.entitlementFilter != null)
				return false;
		} else if (!entitlementFilter.equals(other.entitlementFilter))
			return false;
		if (kioskAuthToken == null) {
			if (other.kioskAuthToken != null)
				return false;
		} else if (!kioskAuthToken.equals(other.kioskAuthToken))
			return false;
		if (kioskNonce == null) {
			if (other.kioskNonce != null)
				return false;
		} else if (!kioskNonce.equals(other.kioskNonce))
			return false;
		if (timeout == null) {
			if (other.timeout != null)
				return false;
		} else if (!timeout.equals(other.timeout))
			return false;
		if (timestamp == null) {
			if (other.timestamp != null)
				return false;
		} else if (!timestamp.equals(other.timestamp))
			return false;
		return true;
	}
}
