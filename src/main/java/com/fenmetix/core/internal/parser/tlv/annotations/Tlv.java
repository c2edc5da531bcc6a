package com.fenmetix.core.internal.parser.tlv.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parser annotation to map a class or field to a TLV entry.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Tlv {
    
    /**
     * @return the type to be used in the TLV entry.
     */
    long type() default -1L;
    
    /**
     * @return the value mapped with the type field in the TLV entry.
     */
    long value() default -1L;

}
