package com.telvovex.sdk.utility;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Locale;

/**
 * Hex and byte helpers of the SDK. Hex strings are upper case, two digits per byte.
 */
public final class IntUtils
{
	private IntUtils() {}

	public static String toHexString(byte[] bytes)
	{
		return toHexString(toUnsignedInts(bytes));
	}

	public static String toHexString(int[] values)
	{
		StringBuilder hex = new StringBuilder();
		for (int value : values)
		{
			hex.append(String.format(Locale.ROOT, "%02X", value & 0xFF));
		}
		return hex.toString();
	}

	public static byte[] parseHexString(String hex)
	{
		return hexToBytes(hex);
	}

	/**
	 * Separates the bytes of a hex string by spaces: "0A0B0C" gives "0A 0B 0C".
	 */
	public static String formatHexString(String hex)
	{
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2)
		{
			if (i > 0)
			{
				formatted.append(' ');
			}
			formatted.append(hex, i, Math.min(i + 2, hex.length()));
		}
		return formatted.toString();
	}

	/**
	 * The bytes of a key written in hex; spaces, colons and dashes between the digits are ignored.
	 */
	public static byte[] toKeyBytes(String key)
	{
		return hexToBytes(key.replaceAll("[\\s:-]", ""));
	}

	/**
	 * A hex string without separators, upper case, as Integer.parseInt(hex, 16) reads it.
	 */
	public static String formatHex(String hex)
	{
		return hex.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
	}

	public static String toHex(byte[] bytes)
	{
		return toHexString(bytes);
	}

	public static byte[] hexToBytes(String hex)
	{
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * A UID in hex with an even number of digits, upper case.
	 */
	public static String formatHexUid(String hex)
	{
		String uid = formatHex(hex);
		return uid.length() % 2 == 0 ? uid : "0" + uid;
	}

	/**
	 * The decimal value of a hex string ("0" for an empty one).
	 */
	public static String hexToDecimal(String hex)
	{
		String digits = formatHex(hex);
		return digits.isEmpty() ? "0" : new BigInteger(digits, 16).toString();
	}

	public static String hexToDecimalString(String hex)
	{
		return hexToDecimal(hex);
	}

	public static int[] toUnsignedInts(byte[] bytes)
	{
		int[] values = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			values[i] = bytes[i] & 0xFF;
		}
		return values;
	}

	public static byte[] subArray(byte[] bytes, int start, int length)
	{
		return Arrays.copyOfRange(bytes, start, start + length);
	}
}
