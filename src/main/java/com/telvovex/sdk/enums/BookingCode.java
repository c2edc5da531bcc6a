package com.telvovex.sdk.enums;

/**
 * What a booking entry of a lock records.
 */
public enum BookingCode
{
	USER_UNLOCKED(0),
	USER_LOCKED(1),
	MASTER_UNLOCKED(2),
	MASTER_LOCKED(3);

	private final int value;

	BookingCode(int value)
	{
		this.value = value;
	}

	/**
	 * The constant with the given number, or null.
	 */
	public static BookingCode forValue(int value)
	{
		for (BookingCode constant : values())
		{
			if (constant.value == value)
			{
				return constant;
			}
		}
		return null;
	}
}
