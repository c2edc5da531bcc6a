/*
 * Holds one personal card record as a Gson-mapped bean behind IPersonalCard: names, group, a
 * locker number kept as text, three DateTime values, a card number, the raw UID bytes and two
 * boolean flags. Identity rests on the UID alone, since equals and hashCode compare only the byte
 * contents of uid. The UID is also exposed as hex and decimal strings built through IntUtils.
 */
package com.telvovex.sdk;

import com.telvovex.sdk.entities.DateTime;
import com.telvovex.sdk.entities.IPersonalCard;
import com.telvovex.sdk.utility.IntUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

final class PersonalCard implements IPersonalCard
{
	// PROPERTIES
	@SerializedName("firstName")
	private String firstName;
	@SerializedName("lastName")
	private String lastName;
	@SerializedName("groupName")
	private String groupName;
	/**
	 * Stored as a String, unlike the int lockerNumber in LockerConfiguration.
	 */
	@SerializedName("lockerNumber")
	private String lockerNumber;
	@SerializedName("addedToList")
	private DateTime addedToList;
	@SerializedName("dateTimeFrom")
	private DateTime dateTimeFrom;
	@SerializedName("dateTimeTo")
	private DateTime dateTimeTo;
	@SerializedName("cardNumber")
	private int cardNumber;
	@SerializedName("uid")
	private byte[] uid;
	@SerializedName("isDeleted")
	private boolean deleted;
	@SerializedName("isFromRelaxx")
	private boolean fromRelaxx;

	// PUBLIC FUNCTIONS
	@Override
	public String getDecimalUID()
	{
		// Converts each byte to an unsigned int and joins them as hex, then passes that hex string
		// to hexToDecimalString, so the decimal form is derived from the hex form.
		return IntUtils.hexToDecimalString(IntUtils.toHexString(IntUtils.toUnsignedInts(this.uid)));
	}

	@Override
	public DateTime getAddedToList()
	{
		return this.addedToList;
	}

	@Override
	public int getCardNumber()
	{
		return this.cardNumber;
	}

	@Override
	public DateTime getDateTimeFrom()
	{
		return this.dateTimeFrom;
	}

	@Override
	public DateTime getDateTimeTo()
	{
		return this.dateTimeTo;
	}

	@Override
	public String getFirstName()
	{
		return this.firstName;
	}

	@Override
	public String getGroupName()
	{
		return this.groupName;
	}

	@Override
	public String getHexUID()
	{
		return IntUtils.toHexString(IntUtils.toUnsignedInts(this.uid));
	}

	@Override
	public String getLastName()
	{
		return this.lastName;
	}

	@Override
	public String getLockerNumber()
	{
		return this.lockerNumber;
	}

	@Override
	public byte[] getUid()
	{
		return this.uid;
	}

	@Override
	public boolean isDeleted()
	{
		return this.deleted;
	}

	@Override
	public boolean isFromRelaxx()
	{
		return this.fromRelaxx;
	}

	@Override
	public boolean equals(final Object other)
	{
		if (!(other instanceof PersonalCard))
		{
			return false;
		}
		// Cards with equal UID bytes are equal whatever their names, dates or flags; two cards
		// whose uid is null also compare equal.
		return Arrays.equals(uid, ((PersonalCard)other).uid);
	}

	@Override
	public int hashCode()
	{
		// Matches equals by hashing only the UID contents; a null uid hashes to 0.
		return Arrays.hashCode(uid);
	}

	@Override
	public void setAddedToList(final DateTime addedToList)
	{
		this.addedToList = addedToList;
	}

	@Override
	public void setCardNumber(final int cardNumber)
	{
		this.cardNumber = cardNumber;
	}

	@Override
	public void setDateTimeFrom(final DateTime dateTimeFrom)
	{
		this.dateTimeFrom = dateTimeFrom;
	}

	@Override
	public void setDateTimeTo(final DateTime dateTimeTo)
	{
		this.dateTimeTo = dateTimeTo;
	}

	@Override
	public void setDeleted(final boolean isDeleted)
	{
		this.deleted = isDeleted;
	}

	@Override
	public void setFirstName(final String firstName)
	{
		this.firstName = firstName;
	}

	@Override
	public void setFromRelaxx(final boolean isFromRelaxx)
	{
		this.fromRelaxx = isFromRelaxx;
	}

	@Override
	public void setGroupName(final String groupName)
	{
		this.groupName = groupName;
	}

	@Override
	public void setLastName(final String lastName)
	{
		this.lastName = lastName;
	}

	@Override
	public void setLockerNumber(final String lockerNumber)
	{
		this.lockerNumber = lockerNumber;
	}

	@Override
	public void setUid(final byte[] uid)
	{
		// Stores the array reference; because equals and hashCode read uid, changing it or its
		// bytes while the card is in a HashSet or is a HashMap key leaves it filed under the old
		// hash.
		this.uid = uid;
	}
}
