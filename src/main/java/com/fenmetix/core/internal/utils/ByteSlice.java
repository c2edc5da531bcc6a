/*
 * Describes a window, an offset plus a length, into a shared byte array, with factories,
 * concatenation and big-endian int helpers. Slices and getInputStream reuse the backing array.
 * toArray, equals and hashCode work on copies of the window, so slices over different arrays are
 * equal when their bytes match.
 */
package com.fenmetix.core.internal.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

public class ByteSlice implements ByteArray{

	/**
	 * Shared zero-length instance returned for null input.
	 */
	private static final ByteSlice EMPTY = new ByteSlice(new byte[0], 0, 0);

	public static ByteSlice of(final byte[] target, final int index, final int length) {
		return new ByteSlice(target, index, length);
	}

	public static ByteSlice of(final byte[] target) {
		if(target == null){
			return EMPTY;
		}
		return new ByteSlice(target, 0, target.length);
	}

	public static ByteSlice of(final byte[] source, final int index) {
		return new ByteSlice(source, index, source.length-index);
	}


	public static ByteSlice get(final ByteArray bold) {
		if(bold == null){
			return ByteSlice.EMPTY;
		}

		// Only an exact ByteSlice is reused as is; any other ByteArray is copied through toArray.
		if(bold.getClass() == ByteSlice.class){
			return ((ByteSlice)bold);
		} else {
			return ByteSlice.of(bold.toArray());
		}
	}

	public static ByteSlice concat(ByteArray bOld1, ByteArray bOld2) {
		ByteSlice o1 = get(bOld1);
		ByteSlice o2 = get(bOld2);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			o1.writeTo(out);
			o2.writeTo(out);
		} catch (IOException e) {
			//Should never happen.
		}

		return ByteSlice.of(out.toByteArray());
	}



	private final byte[] array;
	private final int offset;
	private final int length;


	private ByteSlice(final byte[] source, final int index, final int length) {
		super();

		// Only the upper bound is checked: a 5-byte source allows index 2 with length 3 but throws
		// for length 4.
		if(index + length > source.length) {
			throw new ArrayIndexOutOfBoundsException();
		}

		this.array = source;
		this.offset = index;
		this.length = length;
	}


	@Override
	public byte getByte(int i) {
		// i counts from the slice start, so slice(2, 3).getByte(0) reads source[2].
		return this.array[this.offset + i];
	}

	@Override
	public long getLength() {
		return this.length;
	}


	@Override
	public byte[] toArray() {
		return Arrays.copyOfRange(array, this.offset, this.offset + this.length);
	}


	@Override
	public InputStream getInputStream() {
		return new ByteArrayInputStream(array, this.offset, this.length);
	}


	public void writeTo(OutputStream out) throws IOException {
		if(this.array != null && this.length > 0) {
			out.write(this.array, this.offset, this.length);
		}
	}

	public ByteSlice slice(int index, int length){
		// Offsets add up and the array is shared, so a slice of a slice still points into the
		// original array.
		return new ByteSlice(this.array, this.offset + index, length);
	}



	public static int intFromByteArray(byte[] value){
        // Big-endian: {0x12, 0x34, 0x56, 0x78} gives 0x12345678; the top byte needs no mask
        // because its sign-extended bits are shifted out.
        return
        	(value[0] << 24) |
        	(value[1] & 0xFF) << 16 |
        	(value[2] & 0xFF) << 8 |
        	(value[3] & 0xFF);
	}


	public BigInteger toUnsignedBigInteger() {
		byte[] array = this.toArray();
		BigInteger bigInt = new BigInteger(array);
		// A set top bit makes the two's-complement value negative, so adding 2^(8·n) restores it,
		// e.g. {0xFF} reads as -1 and becomes 255.
		if(bigInt.compareTo(BigInteger.ZERO) < 0) {
			BigInteger limit = BigInteger.ONE.shiftLeft(array.length * 8);
			return bigInt.add(limit);
		}else {
			return bigInt;
		}
	}

	public String toString() {
		return Arrays.toString(this.toArray());
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(this.toArray());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ByteSlice other = (ByteSlice) obj;

		if (!Arrays.equals(this.toArray(), other.toArray())) {
			return false;
		}
		return true;
	}

	public static int bitSlice(int x, int min, int size) {
		// Extracts size bits starting at bit min, e.g. bitSlice(0b101100, 2, 3) shifts to 0b1011
		// and masks with 0b111 to give 3.
		x = x >> min;
	    int andMask = (1 << size) - 1; //(2 power size) -1
	    return x & andMask;
	}

	public static enum Endiannes{
		LITTLE,
		BIG
	}


	public final static byte[] intToByteArray(int value) {
	    return new byte[] {
	            (byte)(value >>> 24),
	            (byte)(value >>> 16),
	            (byte)(value >>> 8),
	            (byte)value};
	}
}
