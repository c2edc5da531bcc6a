/*
 * Builds and parses compact tag-length-value records for kiosk advertisement data. Each record is
 * one header byte, with the tag in the high four bits and the length in the low four, followed by
 * that many value bytes. getDataFromList concatenates records, and parseRawData splits such a byte
 * stream back into a map keyed by tag. Factory methods build the kiosk type, application id filter
 * and application data records.
 */
package com.fenmetix.core.internal.logic.kiosk;

import com.fenmetix.core.internal.utils.ByteSlice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLVAdvertismentData {

    private byte tag;
    /**
     * Only the low four bits reach the header, so a length must stay within 0 to 15 to round-trip;
     * getApplicationDataTlv enforces this for caller data.
     */
    private byte length;
    private byte[] value;

    public enum TAG {
        kioskType((byte) 0x00),
        applicationIdFilter((byte) 0x01),
        applicationData((byte) 0x02);

        public final byte value;

        TAG(byte value) {
            this.value = value;
        }

        /**
         * Returns null for an unknown tag nibble, and parseRawData stops when it meets one.
         */
        static TAG formValue(byte v) {
            if (v == kioskType.value) {
                return kioskType;
            } else if (v == applicationIdFilter.value) {
                return applicationIdFilter;
            } else if (v == applicationData.value) {
                return applicationData;
            } else {
                return null;
            }
        }
    }

    public static TLVAdvertismentData getMobileKioskTlv() {
        return new TLVAdvertismentData(TAG.kioskType.value,(byte) 0x01, new byte[]{KioskType.mobile.value});
    }

    public static TLVAdvertismentData getCommCtrlKioskTlv() {
        return new TLVAdvertismentData(TAG.kioskType.value, (byte) 0x01, new byte[]{KioskType.commCtrl.value});
    }

    public static TLVAdvertismentData getApplicationIdTlv(int applicationId) {
        return new TLVAdvertismentData(TAG.applicationIdFilter.value, (byte) 0x04, ByteSlice.intToByteArray(applicationId));
    }

    public static TLVAdvertismentData getApplicationDataTlv(byte[] data) {
        // The limit is 15 because the length has to fit the header's low nibble; 16 bytes, for
        // example, would encode as length 0.
        if (data.length > 0x0F) {
            throw new IllegalArgumentException("Application data longer than 15 bytes: " + data.length);
        }
        return new TLVAdvertismentData(TAG.applicationData.value, (byte) data.length, data);
    }

    private TLVAdvertismentData(byte tag, byte length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    public byte[] getData() throws IOException {
        // For an application id record, tag 1 and length 4 give the header (1 << 4) | 4 = 0x14 in
        // a 5-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(length + 1);

        // header byte: tag in the high nibble, length in the low nibble
        buffer.put((byte) ((tag << 4) | (length & 0x0F)));
        buffer.put(value);
        return buffer.array();
    }

    public static byte[] getDataFromList(List<TLVAdvertismentData> advDataList) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Records are written in list order, and an empty list yields an empty array. If a record
        // throws IOException, the stack trace is printed and that record is left out.
        for (TLVAdvertismentData basic : advDataList) {
            try {
                outputStream.write(basic.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputStream.toByteArray();
    }

    public static Map<TAG, TLVAdvertismentData> parseRawData(byte[] rawData) {

        Map<TAG, TLVAdvertismentData> tlvList = new HashMap<>();
        ByteSlice byteSlice = ByteSlice.of(rawData);

        // i always points at a header byte. After a record is read, i += length plus the loop's
        // i++ moves past the value, so a 0x14 header at 0 leads to the next header at 5.
        for (int i = 0; i < byteSlice.getLength(); i++) {

            TAG tag = TAG.formValue((byte) ((byteSlice.getByte(i) >> 4) & 0x0F));
            byte length = (byte) (byteSlice.getByte(i) & 0x0F);

            // A zero-length header has no value, so parsing skips just that one byte, whatever its
            // tag, including unknown tags.
            if (length == 0) {
                continue;
            }

            // A value that would run past the end of the data stops parsing, and the records read
            // so far are returned.
            if (byteSlice.getLength() < i + 1 + length) {
                return tlvList;
            }

            // An unknown tag with a nonzero length ends parsing, keeping the records read before
            // it.
            if (tag == null) {
                return tlvList;
            }

            TLVAdvertismentData basicData = new TLVAdvertismentData(tag.value, length, byteSlice.slice(i+1, length).toArray());
            // A repeated tag overwrites the earlier record, so the map keeps only the last record
            // for each tag.
            tlvList.put(tag, basicData);
            i += length;
        }
        return tlvList;
    }


    public byte getTag() {
        return tag;
    }

    public byte getLength() {
        return length;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TLVAdvertismentData{" +
                "tag=" + tag +
                ", value=" + Arrays.toString(value) +
                '}';
    }
}
