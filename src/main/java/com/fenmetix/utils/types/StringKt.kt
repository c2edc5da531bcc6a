/*
 * String helpers that swap null or empty input for a default value or for null.
 */
@file:JvmName("StringKt")

package com.fenmetix.utils.types

fun String?.ifNullOrEmpty(defaultValue: String): String =
        if (this.isNullOrEmpty()) defaultValue else this!!

fun String?.notNullOrEmptyString(): String? =
        if (this.isNullOrEmpty()) null else this
