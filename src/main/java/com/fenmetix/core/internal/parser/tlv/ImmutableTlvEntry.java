/*
 * Holds one TLV item as a type number plus an optional byte value, with value-based equality so
 * entries can be compared and used as hash keys.
 */
package com.fenmetix.core.internal.parser.tlv;

import com.fenmetix.core.internal.utils.ByteArray;

public class ImmutableTlvEntry implements TlvEntry {

	private final long type;
	private final ByteArray value;

	public ImmutableTlvEntry(long type, ByteArray value) {
		super();
		this.type = type;
		this.value = value;
	}

	public long getType() {
		return type;
	}

	/**
	 * A null value counts as zero length.
	 */
	public long getLength() {
		return value == null ? 0 : value.getLength();
	}

	@Override
	public ByteArray getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit type into an int by XOR of its high and low halves, consistent with
		// equals.
		result = prime * result + (int) (type ^ (type >>> 32));
		result = prime * result + ((value == null) ? 0 : value.hashCode());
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
		ImmutableTlvEntry other = (ImmutableTlvEntry) obj;
		if (type != other.type)
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

}
