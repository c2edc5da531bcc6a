/*
 * Declares a read-only booking entry: every member is a getter. The card number and UID come as
 * raw bytes with separate lengths, and as hex or decimal strings.
 */
package com.telvovex.sdk.entities;

import com.telvovex.sdk.enums.BookingCode;
import com.telvovex.sdk.enums.RFIDStandard;

/**
 * A booking entry stored on a lock.
 */
public interface IBooking
{
	String getDecimalUid();
	byte[] getAdditionalData();
	BookingCode getBookingCode();
	int getBookingNumber();
	byte[] getCardNumber();
	int getCardNumberLength();
	int getFlag();
	String getHexCardNumber();
	String getHexUid();
	int getLockerGroup();
	int getLockerNumber();
	int getRfidCardType();
	RFIDStandard getRfidStandard();
	int getRfu();
	DateTime getTimeStamp();
	byte[] getUid();
	int getUidLength();
}
