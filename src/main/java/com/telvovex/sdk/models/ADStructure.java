package com.telvovex.sdk.models;

/**
 * One AD structure of a BLE advertisement: its AD type and its data.
 */
public class ADStructure
{
	private int type;
	private byte[] data;

	public ADStructure() {}

	public ADStructure(int type, byte[] data)
	{
		this.type = type;
		this.data = data;
	}
}
