package com.telvovex.sdk.enums;

/**
 * Type of a DESFire file.
 */
public enum FileType
{
	STANDARD(0),
	BACKUP(1);

	private final int value;

	FileType(int value)
	{
		this.value = value;
	}

	/**
	 * The constant with the given number, or null.
	 */
	public static FileType forValue(int value)
	{
		for (FileType constant : values())
		{
			if (constant.value == value)
			{
				return constant;
			}
		}
		return null;
	}
}
