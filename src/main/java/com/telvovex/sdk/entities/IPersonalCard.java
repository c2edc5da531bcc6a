/*
 * Declares one card on a personal locker's list: owner name and group, a validity window of two
 * DateTimes, and the UID. Only the UID bytes can be set; the hex and decimal UID strings have no
 * setters.
 */
package com.telvovex.sdk.entities;

/**
 * A card listed for a personal locker.
 */
public interface IPersonalCard
{
	String getDecimalUID();
	DateTime getAddedToList();
	int getCardNumber();
	DateTime getDateTimeFrom();
	DateTime getDateTimeTo();
	String getFirstName();
	String getGroupName();
	String getHexUID();
	String getLastName();
	/**
	 * The locker number is a String here, unlike the int used by the locker configuration.
	 */
	String getLockerNumber();
	byte[] getUid();
	boolean isDeleted();
	boolean isFromRelaxx();
	void setAddedToList(DateTime addedToList);
	void setCardNumber(int cardNumber);
	void setDateTimeFrom(DateTime dateTimeFrom);
	void setDateTimeTo(DateTime dateTimeTo);
	void setDeleted(boolean isDeleted);
	void setFirstName(String firstName);
	void setFromRelaxx(boolean isFromRelaxx);
	void setGroupName(String groupName);
	void setLastName(String lastName);
	void setLockerNumber(String lockerNumber);
	void setUid(byte[] uid);
}
