package com.telvovex.sdk.enums;

/**
 * RFID standard of a card.
 */
public enum RFIDStandard
{
	ISO15693(0),
	ISO14443A(1),
	INSIDE_SECURE(2);

	private final int value;

	RFIDStandard(int value)
	{
		this.value = value;
	}

	/**
	 * The constant with the given number, or null.
	 */
	public static RFIDStandard forValue(int value)
	{
		for (RFIDStandard constant : values())
		{
			if (constant.value == value)
			{
				return constant;
			}
		}
		return null;
	}
}
