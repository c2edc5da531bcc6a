/*
 * Models a TLV list tagged PAYLOAD_MESSAGE that carries opaque application bytes and an optional
 * timeout. The timeout is stored as 4 big-endian bytes and decoded on read. When no timeout entry
 * is present, the read falls back to a fixed default. equals and hashCode compare both fields.
 */
package com.fenmetix.core.internal.messages.tlv;

import com.fenmetix.core.internal.parser.tlv.annotations.Tlv;
import com.fenmetix.core.internal.parser.tlv.annotations.TlvList;
import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;

import java.math.BigInteger;
import java.nio.ByteBuffer;

@TlvList(TlvTypes.PAYLOAD_MESSAGE)
public class PayloadMessage {
	/**
	 * Used when the TIMEOUT entry is null, so getTimeout returns 4000 when no timeout was set.
	 */
	private static final int STANDARD_TIMEOUT = 4000;
	
	@Tlv(TlvTypes.APPLICATION_DATA)
	private ByteArray applicationData;
	
	@Tlv(TlvTypes.TIMEOUT)
	private ByteArray timeout;

	public ByteArray getApplicationData() {
		return this.applicationData;
	}

	public void setApplicationData(ByteArray applicationData) {
		this.applicationData = applicationData;
	}
	
	public int getTimeout() {
		if (this.timeout == null) {
			return STANDARD_TIMEOUT;
		}
		// The 4 bytes from setTimeout decode back to the same int, for example 00 00 0F A0 gives
		// 4000.
		return new BigInteger(timeout.toArray()).intValue();
	}
	
	/**
	 * A timeout that the kiosk suggests for the <i>client to do something with
	 * the message</i>.
	 */
	public void setTimeout(int timeout) {
		// converting to byte slice
		this.timeout = ByteSlice.of(ByteBuffer.allocate(Integer.BYTES).putInt(timeout).array());
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((applicationData == null) ? 0 : applicationData.hashCode());
		result = prime * result + ((timeout == null) ? 0 : timeout.hashCode());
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
		PayloadMessage other = (PayloadMessage) obj;
		if (applicationData == null) {
			if (other.applicationData != null)
				return false;
		} else if (!applicationData.equals(other.applicationData))
			return false;
		if (timeout == null) {
			if (other.timeout != null)
				return false;
		} else if (!timeout.equals(other.timeout))
			return false;
		return true;
	}
}
