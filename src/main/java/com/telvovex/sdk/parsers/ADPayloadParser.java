package com.telvovex.sdk.parsers;

import com.telvovex.sdk.models.ADManufacturerSpecific;
import com.telvovex.sdk.models.ADStructure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a BLE advertisement (scan record) into its AD structures: each is a length byte, a type byte
 * and length - 1 data bytes; a length of 0 ends the record. Manufacturer specific data become a
 * TelvovexBluetoothDevice when they are one, else an ADManufacturerSpecific.
 */
public final class ADPayloadParser
{
	private static final int TYPE_MANUFACTURER_SPECIFIC = 0xFF;

	private static final ADPayloadParser INSTANCE = new ADPayloadParser();

	private ADPayloadParser() {}

	public static ADPayloadParser getInstance()
	{
		return INSTANCE;
	}

	public List<ADStructure> parse(byte[] payload) throws IOException
	{
		List<ADStructure> structures = new ArrayList<>();
		int position = 0;
		while (position < payload.length)
		{
			int length = payload[position] & 0xFF;
			if (length == 0)
			{
				break;
			}
			if (position + 1 + length > payload.length)
			{
				throw new IOException("AD structure at " + position + " runs past the end of the payload");
			}
			int type = payload[position + 1] & 0xFF;
			byte[] data = Arrays.copyOfRange(payload, position + 2, position + 1 + length);
			if (type == TYPE_MANUFACTURER_SPECIFIC && data.length >= 2)
			{
				// The company id is little endian.
				int manufacturerId = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
				byte[] specific = Arrays.copyOfRange(data, 2, data.length);
				ADStructure device = com.telvovex.sdk.TelvovexBluetoothDevice.create(manufacturerId, type, specific, 0);
				structures.add(device != null ? device : new ADManufacturerSpecific(manufacturerId, type, specific, 0));
			}
			else
			{
				structures.add(new ADStructure(type, data));
			}
			position += 1 + length;
		}
		return structures;
	}
}
