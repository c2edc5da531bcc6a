/*
 * Source-only marker for fields and parameters not meant to be null; it is not kept in class
 * files.
 */
package com.fenmetix.core.internal.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface NonNull {}
