package com.telvovex.sdk;

import java.util.Arrays;

/**
 * Block padding for AES (used by CryptoAes.Mac), despite its name. Mode 1 pads with zeros to a
 * multiple of 16 bytes; mode 2 appends 0x80 and then zeros, but leaves a whole number of blocks as
 * it is (ISO/IEC 9797-1 padding methods 1 and 2, as CMAC needs).
 */
final class Base64
{
	private Base64() {}

	static byte[] a(int mode, byte[] bytes)
	{
		if (bytes.length % 16 == 0)
		{
			return bytes.clone();
		}
		byte[] padded = Arrays.copyOf(bytes, (bytes.length / 16 + 1) * 16);
		if (mode == 2)
		{
			padded[bytes.length] = (byte) 0x80;
		}
		return padded;
	}
}
