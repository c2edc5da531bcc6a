package com.fenmetix.core.internal.parser.tlv.annotations;

import com.fenmetix.core.internal.parser.tlv.TlvConverter;
import com.fenmetix.core.internal.utils.ByteArray;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parser annotation to mark fields that are not easily converted from the bytes that would be given to 
 * the ByteArray constructor.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Convert {
    
    /**
     * @return the class to be used for the conversion.
     */
    Class<? extends TlvConverter> converter();
    
    /**
     * @return the type the converter is converting to. This is used as hint for the converter.
     */
    Class<?> targetType() default ByteArray.class;

}
