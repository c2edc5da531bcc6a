/*
 * Names history properties; key() returns the constant's name, so FORWARDED_USER_EMAIL gives
 * "FORWARDED_USER_EMAIL".
 */
package com.fenmetix.kmm.system.domain

enum class HistoryProperties {
    FORWARDED_USER_EMAIL;

    fun key(): String = name
}
