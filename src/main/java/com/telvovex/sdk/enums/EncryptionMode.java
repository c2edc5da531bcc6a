package com.telvovex.sdk.enums;

/**
 * Cipher of a DESFire application.
 */
public enum EncryptionMode
{
	DES(0),
	TDES(1),
	TKTDES(2),
	AES(3);

	private final int value;

	EncryptionMode(int value)
	{
		this.value = value;
	}

	/**
	 * The constant with the given number, or null.
	 */
	public static EncryptionMode forValue(int value)
	{
		for (EncryptionMode constant : values())
		{
			if (constant.value == value)
			{
				return constant;
			}
		}
		return null;
	}
}
