@file:JvmName("ClassLogging")

package com.fenmetix.utils.logging

/**
 * Extension form of getLogger(Class), for `SomeClass::class.java.getLogger()`.
 */
fun Class<out Any?>.getLogger(): Logger = getLogger(this)
