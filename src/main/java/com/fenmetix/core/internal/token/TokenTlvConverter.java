/*
 * Encodes and decodes auth, entitlement and transaction tokens as a fixed-width header followed by
 * type-length-value entries for the public key, application data and signature. The payload
 * writers produce the signed bytes, and getTokenPayload reuses them without the signature so
 * TokenHelper signs and verifies exactly those bytes. The encode methods and convertToTlv append
 * the signature entry after the payload. The readers take header fields at fixed offsets and pass
 * the rest to the TOKEN_TLV parser, which returns a map keyed by entry type.
 */
package com.fenmetix.core.internal.token;

import com.fenmetix.core.internal.parser.tlv.ImmutableTlvEntry;
import com.fenmetix.core.internal.parser.tlv.TlvConverter;
import com.fenmetix.core.internal.parser.tlv.TlvEntry;
import com.fenmetix.core.internal.parser.tlv.TlvParser;
import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;
import com.fenmetix.core.internal.utils.ValueOutputStream;

import java.util.SortedMap;

/**
 * Converter for tokens.
 */
public class TokenTlvConverter implements TlvConverter {
    /**
     * These are the type codes for the trailing entries. The writers emit each entry as a one-byte
     * type, then a one-byte length, then the bytes.
     */
    private static final long EC_PUBLIC_KEY_TYPE = 0x10;
    private static final long APPLICATION_DATA_TYPE = 0x30;
    private static final long SIGNATURE_TYPE = 0xFF;

    /**
     * Each header size is the sum of the fixed fields its writer emits: auth is 1+1+8+4+8+8 = 30,
     * entitlement adds 8+4+4+2 for 48, and transaction is 1+1+8+8+8+8 = 34. The readers start
     * parsing entries at these offsets, so any change to a header must update them.
     */
    private static final int AUTH_TOKEN_HEADER_LENGTH = 30;
    private static final int ENTITLEMENT_TOKEN_HEADER_LENGTH = 48;
    private static final int TRANSACTION_TOKEN_HEADER_LENGTH = 34;

    @Override
    public Object convertFromTlv(TlvEntry tlvEntry, Class<?> classType) {

        // The branches are tested in order with isAssignableFrom. Requesting a supertype shared by
        // all three token types, such as SignedToken or Object, therefore yields an AuthToken.
        if (classType.isAssignableFrom(AuthToken.class)) {
            AuthToken result = new AuthToken();
            readAuthToken(result, tlvEntry);
            return result;
        } else if (classType.isAssignableFrom(EntitlementToken.class)) {
            EntitlementToken result = new EntitlementToken();
            readEntitlemnetToken(result, tlvEntry.getValue());
            return result;
        } else if (classType.isAssignableFrom(TransactionToken.class)) {
            TransactionToken result = new TransactionToken();
            readTransactionToken(result, tlvEntry);
            return result;
        } else {
            throw new TlvParser.TlvParserException(TlvParser.TlvParserError.WRONG_MESSAGE_TYPE, "Unknown class type: " + classType);
        }
    }

    @Override
    public TlvEntry convertToTlv(Object object, long type) {

        // Each branch writes the unsigned payload and then the signature entry, if there is one.
        // The entry value is that whole byte sequence.
        if (AuthToken.class.isInstance(object)) {
            AuthToken result = (AuthToken) object;
            ValueOutputStream stream = new ValueOutputStream();
            writeAuthTokenPayload(result, stream);
            writeSignatureTlv(result, stream);

            return new ImmutableTlvEntry(type, stream.toByteArray());
        } else if (EntitlementToken.class.isInstance(object)) {
            EntitlementToken result = (EntitlementToken) object;
            ValueOutputStream stream = new ValueOutputStream();
            writeEntitlementTokenPayload(result, stream);
            writeSignatureTlv(result, stream);

            return new ImmutableTlvEntry(type, stream.toByteArray());
        } else if (TransactionToken.class.isInstance(object)) {
            TransactionToken result = (TransactionToken) object;
            ValueOutputStream stream = new ValueOutputStream();
            writeTransactionTokenPayload(result, stream);
            writeSignatureTlv(result, stream);

            return new ImmutableTlvEntry(type, stream.toByteArray());
        } else {
            throw new TlvParser.TlvParserException(TlvParser.TlvParserError.WRONG_MESSAGE_TYPE, "Unknow class type: " + object.getClass());
        }
    }

    /**
     * Reads the same layout as the AuthToken branch of convertFromTlv, but takes raw bytes with no
     * surrounding TLV entry.
     */
    public AuthToken decodeAuthToken(ByteArray binary) {
        AuthToken result = new AuthToken();
        decodeAuthToken(result, ByteSlice.get(binary));
        return result;
    }

    public ByteArray encodeAuthToken(AuthToken token) {
        ValueOutputStream stream = new ValueOutputStream();
        writeAuthTokenPayload(token, stream);
        writeSignatureTlv(token, stream);
        return stream.toByteArray();
    }

    public EntitlementToken decodeEntitlementToken(ByteArray binary) {
        EntitlementToken result = new EntitlementToken();
        readEntitlemnetToken(result, binary);
        return result;
    }

    public ByteArray encodeEntitlementToken(EntitlementToken token) {
        ValueOutputStream stream = new ValueOutputStream();
        writeEntitlementTokenPayload(token, stream);
        writeSignatureTlv(token, stream);
        return stream.toByteArray();
    }

    /**
     * Produces the bytes the signature covers, which are the payload without the signature entry.
     * A SignedToken of any other subtype yields an empty array.
     */
    static byte[] getTokenPayload(SignedToken theToken) {
        ValueOutputStream stream = new ValueOutputStream();
        if (AuthToken.class.isInstance(theToken)) {
            AuthToken result = (AuthToken) theToken;
            writeAuthTokenPayload(result, stream);
        } else if (EntitlementToken.class.isInstance(theToken)) {
            EntitlementToken result = (EntitlementToken) theToken;
            writeEntitlementTokenPayload(result, stream);
        } else if (TransactionToken.class.isInstance(theToken)) {
            TransactionToken result = (TransactionToken) theToken;
            writeTransactionTokenPayload(result, stream);
        }

        return stream.toByteArray().toArray();
    }

    private static void writeSignatureTlv(SignedToken result, ValueOutputStream stream) {
        // A token with no signature, for example one not yet signed, is written without this
        // entry.
        if (result.getSignature() == null) {
            return;
        }
        stream.writeValue(SIGNATURE_TYPE, 1);
        stream.writeValue(result.getSignature().length, 1);
        stream.write(result.getSignature());
    }

    private static void readAuthToken(AuthToken result, TlvEntry tlvEntry) {
        decodeAuthToken(result, ByteSlice.get(tlvEntry.getValue()));
    }

    private static void decodeAuthToken(AuthToken result, ByteSlice byteSlice) {

        result.setVersion(byteSlice.getByte(0));
        result.setType(byteSlice.getByte(1));
        result.setId(byteSlice.slice(2, 8).toUnsignedBigInteger().longValue());
        result.setIssuerId(byteSlice.slice(10, 4).toUnsignedBigInteger().intValue());
        result.setNotValidBefore(byteSlice.slice(14, 8).toUnsignedBigInteger().longValue());
        result.setNotValidAfter(byteSlice.slice(22, 8).toUnsignedBigInteger().longValue());

        // Everything after the 30-byte header is the entry section. A missing public key or
        // signature raises MANDATORY_MESSAGE_MISSING, while application data is optional.
        SortedMap<Long, ByteArray> tlvMap = decodeTokenTlvPart(byteSlice, AUTH_TOKEN_HEADER_LENGTH);

        TlvParser.TlvParserException.check(tlvMap.containsKey(EC_PUBLIC_KEY_TYPE), TlvParser.TlvParserError.MANDATORY_MESSAGE_MISSING,
                "AuthToken: Public key missing!");
        result.setPublicKey(tlvMap.get(EC_PUBLIC_KEY_TYPE).toArray());

        if (tlvMap.containsKey(APPLICATION_DATA_TYPE)) {
            result.setApplicationData(tlvMap.get(APPLICATION_DATA_TYPE).toArray());
        }

        TlvParser.TlvParserException.check(tlvMap.containsKey(SIGNATURE_TYPE), TlvParser.TlvParserError.MANDATORY_MESSAGE_MISSING, "AuthToken: Signature missing!");
        result.setSignature(tlvMap.get(SIGNATURE_TYPE).toArray());
    }

    /**
     * Reads the 48-byte entitlement header at the same offsets writeEntitlementTokenPayload writes
     * it. After the header, only the signature entry is required.
     */
    private static void readEntitlemnetToken(EntitlementToken result, ByteArray binary) {
        ByteSlice byteSlice = ByteSlice.get(binary);

        result.setVersion(byteSlice.getByte(0));
        result.setType(byteSlice.getByte(1));
        result.setId(byteSlice.slice(2, 8).toUnsignedBigInteger().longValue());
        result.setIssuerId(byteSlice.slice(10, 4).toUnsignedBigInteger().intValue());
        result.setNotValidBefore(byteSlice.slice(14, 8).toUnsignedBigInteger().longValue());
        result.setNotValidAfter(byteSlice.slice(22, 8).toUnsignedBigInteger().longValue());
        result.setAuthTokenId(byteSlice.slice(30, 8).toUnsignedBigInteger().longValue());
        result.setApplicationId(byteSlice.slice(38, 4).toUnsignedBigInteger().intValue());
        result.setServiceId(byteSlice.slice(42, 4).toUnsignedBigInteger().intValue());
        // The two-byte properties value is read unsigned and then narrowed to a short, so 0xFFFF
        // becomes -1 but keeps all its bits for the flag tests.
        result.setProperties(byteSlice.slice(46, 2).toUnsignedBigInteger().shortValue());

        SortedMap<Long, ByteArray> tlvMap = decodeTokenTlvPart(byteSlice, ENTITLEMENT_TOKEN_HEADER_LENGTH);

        if (tlvMap.containsKey(APPLICATION_DATA_TYPE)) {
            result.setApplicationData(tlvMap.get(APPLICATION_DATA_TYPE).toArray());
        }

        TlvParser.TlvParserException.check(tlvMap.containsKey(SIGNATURE_TYPE), TlvParser.TlvParserError.MANDATORY_MESSAGE_MISSING, "EntitlementToken: Signature missing!");
        result.setSignature(tlvMap.get(SIGNATURE_TYPE).toArray());
    }

    /**
     * Unlike the other readers, this one requires neither application data nor a signature, so an
     * unsigned transaction token decodes without a signature being set.
     */
    private static void readTransactionToken(TransactionToken result, TlvEntry tlvEntry) {
        ByteSlice byteSlice = ByteSlice.get(tlvEntry.getValue());

        result.setVersion(byteSlice.getByte(0));
        result.setType(byteSlice.getByte(1));
        result.setClientAuthTokenId(byteSlice.slice(2, 8).toUnsignedBigInteger().longValue());
        result.setKioskAuthTokenId(byteSlice.slice(10, 8).toUnsignedBigInteger().longValue());
        result.setEntitlementTokenId(byteSlice.slice(18, 8).toUnsignedBigInteger().longValue());
        result.setTimestamp(byteSlice.slice(26, 8).toUnsignedBigInteger().longValue());

        SortedMap<Long, ByteArray> tlvMap = decodeTokenTlvPart(byteSlice, TRANSACTION_TOKEN_HEADER_LENGTH);

        if (tlvMap.containsKey(APPLICATION_DATA_TYPE)) {
            result.setApplicationData(tlvMap.get(APPLICATION_DATA_TYPE).toArray());
        }

        if (tlvMap.containsKey(SIGNATURE_TYPE)) {
            result.setSignature(tlvMap.get(SIGNATURE_TYPE).toArray());
        }
    }

    /**
     * Writes the 30-byte header and then the public key entry. getPublicKey must return a non-null
     * value because its length is read unconditionally, and application data is added only when
     * present.
     */
    static void writeAuthTokenPayload(AuthToken result, ValueOutputStream stream) {
        stream.writeValue(result.getVersion(), 1);
        stream.writeValue(result.getType(), 1);
        stream.writeValue(result.getId(), 8);
        stream.writeValue(result.getIssuerId(), 4);
        stream.writeValue(result.getNotValidBefore(), 8);
        stream.writeValue(result.getNotValidAfter(), 8);

        stream.writeValue(EC_PUBLIC_KEY_TYPE, 1);
        // Entry lengths are written in a single byte here, as they are for application data and
        // the signature.
        stream.writeValue(result.getPublicKey().length, 1);
        stream.write(result.getPublicKey());

        if (result.getApplicationData() != null) {
            stream.writeValue(APPLICATION_DATA_TYPE, 1);
            stream.writeValue(result.getApplicationData().length, 1);
            stream.write(result.getApplicationData());
        }
    }

    /**
     * Writes the 48-byte entitlement header. Unlike the auth token, it has no public key entry,
     * only optional application data.
     */
    static void writeEntitlementTokenPayload(EntitlementToken result, ValueOutputStream stream) {
        stream.writeValue(result.getVersion(), 1);
        stream.writeValue(result.getType(), 1);
        stream.writeValue(result.getId(), 8);
        stream.writeValue(result.getIssuerId(), 4);
        stream.writeValue(result.getNotValidBefore(), 8);
        stream.writeValue(result.getNotValidAfter(), 8);
        stream.writeValue(result.getAuthTokenId(), 8);
        stream.writeValue(result.getApplicationId(), 4);
        stream.writeValue(result.getServiceId(), 4);
        stream.writeValue(result.getProperties(), 2);

        if (result.getApplicationData() != null) {
            stream.writeValue(APPLICATION_DATA_TYPE, 1);
            stream.writeValue(result.getApplicationData().length, 1);
            stream.write(result.getApplicationData());
        }
    }

    /**
     * Writes the 34-byte transaction header. It has no id, issuer id or validity window, only the
     * three linked token ids and the timestamp.
     */
    static void writeTransactionTokenPayload(TransactionToken result, ValueOutputStream stream) {
        stream.writeValue(result.getVersion(), 1);
        stream.writeValue(result.getType(), 1);
        stream.writeValue(result.getClientAuthTokenId(), 8);
        stream.writeValue(result.getKioskAuthTokenId(), 8);
        stream.writeValue(result.getEntitlementTokenId(), 8);
        stream.writeValue(result.getTimestamp(), 8);

        if (result.getApplicationData() != null) {
            stream.writeValue(APPLICATION_DATA_TYPE, 1);
            stream.writeValue(result.getApplicationData().length, 1);
            stream.write(result.getApplicationData());
        }
    }

    /**
     * Slices from the offset to the end of the input and returns the TOKEN_TLV parser's entries
     * keyed by type. For example, a 100-byte entitlement token leaves 52 bytes for the parser.
     */
    private static SortedMap<Long, ByteArray> decodeTokenTlvPart(ByteSlice byteSlice, int offset) {
        return TlvParser.getInstance(TlvParser.TlvCodingImplementations.TOKEN_TLV).decodeMap(
                byteSlice.slice(offset, (int) (byteSlice.getLength() - offset)));
    }

}
