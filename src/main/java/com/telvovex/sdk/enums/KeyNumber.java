package com.telvovex.sdk.enums;

/**
 * MIFARE Classic sector key.
 */
public enum KeyNumber
{
	KEY_A(0),
	KEY_B(1);

	private final int value;

	KeyNumber(int value)
	{
		this.value = value;
	}

	/**
	 * The constant with the given number, or null.
	 */
	public static KeyNumber forValue(int value)
	{
		for (KeyNumber constant : values())
		{
			if (constant.value == value)
			{
				return constant;
			}
		}
		return null;
	}
}
