package com.telvovex.sdk.enums;

/**
 * Communication settings of a DESFire file.
 */
public enum FileCommunicationMode
{
	PLAIN(0),
	MACED(1),
	ENCIPHERED(3);

	private final int value;

	FileCommunicationMode(int value)
	{
		this.value = value;
	}

	/**
	 * The constant with the given number, or null.
	 */
	public static FileCommunicationMode forValue(int value)
	{
		for (FileCommunicationMode constant : values())
		{
			if (constant.value == value)
			{
				return constant;
			}
		}
		return null;
	}
}
