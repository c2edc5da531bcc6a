/*
 * Tag numbers that the TLV annotations on the message classes refer to. Message-level tags are 1
 * to 4, tokens and lists sit in the 0x10 to 0x30 range, and per-message metadata such as
 * timestamp, timeout, nonces and status sits in 0xC0 to 0xFF. All the values are distinct.
 */
package com.fenmetix.core.internal.messages.tlv;

public class TlvTypes {
	public static final long INIT_MESSAGE = 1;
	public static final long INIT_REPLY_MESSAGE = 2;
	public static final long PAYLOAD_MESSAGE = 3;
	public static final long REDEEM_MESSAGE = 4;
	/**
	 * The entries are not in numeric order, for example ENTITLEMENT_TOKEN_LIST (0x21) is declared
	 * before ENTITLEMENT_FILTER (0x20).
	 */
	public static final long KIOSK_AUTHTOKEN = 0x10;
	public static final long CLIENT_AUTHTOKEN = 0x11;
	public static final long ENTITLEMENT_TOKEN = 0x12;
	public static final long ENTITLEMENT_TOKEN_LIST = 0x21;
	public static final long ENTITLEMENT_FILTER = 0x20;
	public static final long TRANSACTION_TOKEN = 0x13;
	public static final long TRANSACTION_LIST = 0x22;
	public static final long APPLICATION_DATA = 0x30;
	public static final long TIMESTAMP = 0xC0;
	public static final long TIMEOUT = 0xC1;
	public static final long KIOSK_NONCE = 0xD0;
	public static final long CLIENT_NONCE = 0xE0;
	public static final long REDEMPTION_STATUS = 0xF0;
	public static final long SIGNATURE = 0xFF;
}
