package com.fenmetix.core.internal.parser.tlv;

import com.fenmetix.core.internal.utils.ByteArray;

public interface TlvEntry {

	/**
	 * @return the value or null
	 */
	ByteArray getValue();

	long getType();

	/**
	 * Entries act as value objects; ImmutableTlvEntry compares both type and value.
	 */
	int hashCode();

	boolean equals(Object obj);

}
