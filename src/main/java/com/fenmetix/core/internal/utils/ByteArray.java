/*
 * Indexed, array and stream read access to a sequence of bytes.
 */
package com.fenmetix.core.internal.utils;

import java.io.InputStream;

public interface ByteArray {

	byte getByte(final int i);
	long getLength();
	byte[] toArray();

	InputStream getInputStream();

	boolean equals(final Object obj);
	int hashCode();

}
