/*
 * Holds one booking record whose values are filled through package-private setters and read
 * through the IBooking getters. The integer booking code and RFID standard are turned into enums
 * when set, using each enum's forValue. The two UID getters derive display forms from the raw
 * bytes, and getDecimalUid repeats the hex normalisation before converting the result to decimal.
 */
package com.telvovex.sdk;

import com.telvovex.sdk.entities.DateTime;
import com.telvovex.sdk.entities.IBooking;
import com.telvovex.sdk.enums.BookingCode;
import com.telvovex.sdk.enums.RFIDStandard;
import com.telvovex.sdk.utility.IntUtils;

class Booking implements IBooking {

    private BookingCode bookingCode;
    private DateTime timeStamp;
    private byte[] additionalData;
    private RFIDStandard rfidStandard;
    private int rfidCardType;
    private int uidLength;
    private int flag;
    private int lockerNumber;
    /**
     * Raw UID bytes; getUid returns this same array, so a caller who changes it changes the
     * booking.
     */
    private byte[] uid;
    private byte[] cardNumber;
    private int cardNumberLength;
    private int lockerGroup;
    private int rfu;
    private int bookingNumber;


    @Override
    public String getDecimalUid() {
        // Same steps as getHexUid, for example "04A1B2C300000000" becomes "04A1B2C3" before
        // formatting; only the final hexToDecimal call differs.
        String hex = IntUtils.toHexString(uid);
        // Exactly sixteen zero characters skip stripping and formatting and are converted
        // unchanged.
        if (!hex.equals("0000000000000000")) {
            if (hex.endsWith("00000000")) {
                hex = hex.replace("00000000", "");
            }
            hex = IntUtils.formatHexUid(hex);
        }
        return IntUtils.hexToDecimal(hex);
    }

    void setBookingCode(int bookingCode) {
        // The raw int is converted at once, so getBookingCode only ever returns what
        // BookingCode.forValue produced for it.
        this.bookingCode = BookingCode.forValue(bookingCode);
    }

    void setTimeStamp(DateTime timeStamp) {
        this.timeStamp = timeStamp;
    }

    void setAdditionalData(byte[] additionalData) {
        this.additionalData = additionalData;
    }

    void setBookingNumber(int bookingNumber) {
        this.bookingNumber = bookingNumber;
    }

    void setCardNumber(byte[] cardNumber) {
        this.cardNumber = cardNumber;
    }

    void setCardNumberLength(int cardNumberLength) {
        this.cardNumberLength = cardNumberLength;
    }

    void setFlag(int flag) {
        this.flag = flag;
    }

    void setLockerGroup(int lockerGroup) {
        this.lockerGroup = lockerGroup;
    }

    void setRfidCardType(int rfidCardType) {
        this.rfidCardType = rfidCardType;
    }

    void setRfidStandard(int rfidStandard) {
        // As with the booking code, the int is mapped through RFIDStandard.forValue when stored.
        this.rfidStandard = RFIDStandard.forValue(rfidStandard);
    }

    @Override
    public byte[] getAdditionalData() {
        return additionalData;
    }

    @Override
    public BookingCode getBookingCode() {
        return bookingCode;
    }

    @Override
    public int getBookingNumber() {
        return bookingNumber;
    }

    @Override
    public byte[] getCardNumber() {
        return cardNumber;
    }

    @Override
    public int getCardNumberLength() {
        return cardNumberLength;
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public String getHexCardNumber() {
        // No stripping or formatting is applied here, unlike the UID getters.
        return IntUtils.toHexString(cardNumber);
    }

    @Override
    public String getHexUid() {
        String hex = IntUtils.toHexString(uid);
        if (!hex.equals("0000000000000000")) {
            // Removes the eight trailing zero characters, so "04A1B2C300000000" becomes "04A1B2C3"
            // before IntUtils.formatHexUid is applied.
            if (hex.endsWith("00000000")) {
                hex = hex.replace("00000000", "");
            }
            hex = IntUtils.formatHexUid(hex);
        }
        return hex;
    }

    @Override
    public int getLockerGroup() {
        return lockerGroup;
    }

    @Override
    public int getLockerNumber() {
        return lockerNumber;
    }

    @Override
    public int getRfidCardType() {
        return rfidCardType;
    }

    @Override
    public RFIDStandard getRfidStandard() {
        return rfidStandard;
    }

    @Override
    public int getRfu() {
        return rfu;
    }

    @Override
    public DateTime getTimeStamp() {
        return timeStamp;
    }

    @Override
    public byte[] getUid() {
        return uid;
    }

    @Override
    public int getUidLength() {
        return uidLength;
    }


    void setRfu(int rfu) {
        this.rfu = rfu;
    }

    void setUidLength(int uidLength) {
        this.uidLength = uidLength;
    }

    void setLockerNumber(int lockerNumber) {
        this.lockerNumber = lockerNumber;
    }

    void setUid(byte[] uid) {
        this.uid = uid;
    }
}
