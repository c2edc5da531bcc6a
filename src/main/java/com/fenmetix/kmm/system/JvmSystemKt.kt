@file:JvmName("JvmSystemKt")

package com.fenmetix.kmm.system

/*
 * No-op on the JVM; freezing is unneeded.
 */
inline fun <T> T.freeze(): T =
    this
