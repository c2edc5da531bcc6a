package com.fenmetix.core.internal.parser.tlv;

/**
 * Converts between a TLV entry and an object of a custom type. It is
 * configured with the Convert annotation.
 */
public interface TlvConverter {

	/**
	 * Implementations need a no-argument constructor; the parser creates them with newInstance.
	 */
	Object convertFromTlv(TlvEntry value, final Class<?> type) throws TlvParser.TlvParserException;

	TlvEntry convertToTlv(Object value, long type) throws TlvParser.TlvParserException;

}
