package com.fenmetix.core.internal.parser.tlv.annotations;

import com.fenmetix.core.internal.parser.tlv.TlvEntry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Comparator;

/**
 * Parser annotation to nest a list of TLV entries, defined by it's own set of annotations, into another parser annotated class. 
 * The TLV entries are parsed and saved into a list and can then be processes further by user code.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TlvList {
    
    /**
     * @return the type to be used in the TLV entry.
     */
    long type() default -1L;
    
    /**
     * @return the value mapped with the type field in the TLV entry.
     */
    long value() default -1L;
    
    /**
     * @return the class to use for the list entries. Defines if only TlvEntries or a sub-class with Tlv annotations is used. 
     */
    Class<? extends TlvEntry> entryType() default TlvEntry.class;
    
    /**
     * @return the comparator to order the entries in the list by.
     */
    Class<? extends Comparator> order() default Comparator.class;
    
    /**
     * @return An annotation to identify the generic entry.
     */
    Tlv genericEntry() default @Tlv(value = -1);

}
