/*
 * Collects bytes in memory, including fixed-width big-endian integers, and hands them out as a
 * ByteArray snapshot.
 */
package com.fenmetix.core.internal.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ValueOutputStream extends OutputStream {

	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	@Override
	public void write(int val) {
		out.write(val);
	}

	public void writeValue(long value, int sizeByte) {
		byte[] longAsByte = longToByteArrayBigEndian(value);
		// The low sizeByte bytes of the big-endian form are kept, e.g. value 0x0102 with sizeByte
		// 2 writes 01 02; sizeByte must lie in 0..8.
		out.write(longAsByte, 8 - sizeByte, sizeByte);
	}


	@Override
	public void write(byte b[]) {
		try {
			write(b, 0, b.length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public ByteArray toByteArray() {
		return ByteSlice.of(out.toByteArray());
	}
	
	
	private byte[] longToByteArrayBigEndian(long value) {
		//Swap ByteOrder (BigEndian == FromLeft2Right)
		byte[] ret = new byte[8];
    	for (int j = 0; j < 8; j++) {
            ret[j] = (byte)((value >> (8 - j - 1) * 8) & 0xFF);
        }

		return ret;
	}


}
