/*
 * Converts an entitlement filter to and from a TLV entry whose value has a fixed byte layout: one
 * byte for the filter type ordinal, four for the application id, one for the desired amount and
 * one for the id count, then four bytes for each service id. convertToTlv writes this layout and
 * convertFromTlv reads it back at the same offsets, so the two must change together.
 */
package com.fenmetix.core.internal.token;

import com.fenmetix.core.internal.messages.tlv.EntitlementFilter;
import com.fenmetix.core.internal.parser.tlv.ImmutableTlvEntry;
import com.fenmetix.core.internal.parser.tlv.TlvConverter;
import com.fenmetix.core.internal.parser.tlv.TlvEntry;
import com.fenmetix.core.internal.parser.tlv.TlvParser;
import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;
import com.fenmetix.core.internal.utils.ValueOutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * Converter for Entitlement filters.
 * 
 */
public class EntilementFilterTlvConverter implements TlvConverter {

    /**
     * Accepts any requested class that EntitlementFilter can be assigned to, so asking for Object
     * also yields a filter. Any other class raises WRONG_MESSAGE_TYPE.
     */
    @Override
    public Object convertFromTlv(TlvEntry tlvEntry, Class<?> classType) {

        if (classType.isAssignableFrom(EntitlementFilter.class)) {
            ByteSlice slice = ByteSlice.get(tlvEntry.getValue());

            EntitlementFilter.ServiceIdFilterType serviceIdType = EntitlementFilter.ServiceIdFilterType.INDIVIDUAL;
            // Picks the enum constant whose ordinal equals the first byte. A byte that matches no
            // ordinal leaves INDIVIDUAL as the result.
            for (EntitlementFilter.ServiceIdFilterType type : EntitlementFilter.ServiceIdFilterType.values()) {
                if (type.ordinal() == slice.getByte(0)) {
                    serviceIdType = type;
                }
            }

            int applicationId = slice.slice(1, 4).toUnsignedBigInteger().intValue();
            byte desiredAmount = slice.getByte(5);

            // The count byte sets how many ids follow, and each id starts at 7 + i * 4. For
            // example, a count of 2 puts the ids at offsets 7 and 11, so the value must be at
            // least 15 bytes long.
            int noIds = (int) slice.getByte(6);
            List<Long> serviceIds = new ArrayList<>();
            for (int i = 0; i < noIds; i++) {
                serviceIds.add(new Long(slice.slice(7 + i * 4, 4).toUnsignedBigInteger().intValue()));
            }

            return new EntitlementFilter(serviceIdType, applicationId, serviceIds, desiredAmount);
        } else {
            throw new TlvParser.TlvParserException(TlvParser.TlvParserError.WRONG_MESSAGE_TYPE, "Unknow class type: " + classType);
        }
    }

    @Override
    public TlvEntry convertToTlv(Object object, long type) {

        if (EntitlementFilter.class.isInstance(object)) {
            EntitlementFilter filter = (EntitlementFilter) object;
            ValueOutputStream stream = new ValueOutputStream();

            // The order and width of these fields mirror the offsets read in convertFromTlv, and
            // the id count is written as a single byte.
            stream.writeValue(filter.getServiceIdFilterType().ordinal(), 1);
            stream.writeValue(filter.getApplicationId(), 4);
            stream.writeValue(filter.getDesiredAmountPerEntitlement(), 1);
            stream.writeValue(filter.getServiceIds().size(), 1);
            for (Long id : filter.getServiceIds()) {
                stream.writeValue(id, 4);
            }

            return new ImmutableTlvEntry(type, stream.toByteArray());

        } else {
            throw new TlvParser.TlvParserException(TlvParser.TlvParserError.WRONG_MESSAGE_TYPE, "Unknow class type: " + object.getClass());
        }
    }

    private static SortedMap<Long, ByteArray> decodeTokenTlvPart(ByteSlice byteSlice, int offset) {
        return TlvParser.getInstance(TlvParser.TlvCodingImplementations.TOKEN_TLV).decodeMap(byteSlice.slice(offset, (int) (byteSlice.getLength() - offset)));
    }

}
