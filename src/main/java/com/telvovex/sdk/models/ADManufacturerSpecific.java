package com.telvovex.sdk.models;

/**
 * A manufacturer specific AD structure (AD type 0xFF): the company id and what follows it.
 */
public class ADManufacturerSpecific extends ADStructure
{
	private int manufacturerId;
	private int rssi;

	public ADManufacturerSpecific() {}

	public ADManufacturerSpecific(int manufacturerId, int advType, byte[] data, int rssi)
	{
		super(advType, data);
		this.manufacturerId = manufacturerId;
		this.rssi = rssi;
	}
}
