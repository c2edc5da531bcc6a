package com.telvovex.sdk.enums;

/**
 * Kind of Telvovex device.
 */
public enum LockerType
{
	UNKNOWN(0),
	ECO_LOCK(1),
	ACCESS_DEVICE(2);

	private final int value;

	LockerType(int value)
	{
		this.value = value;
	}

	/**
	 * The constant with the given number, or null.
	 */
	public static LockerType forValue(int value)
	{
		for (LockerType constant : values())
		{
			if (constant.value == value)
			{
				return constant;
			}
		}
		return null;
	}
}
