/*
 * Treats null and zero values of any Number alike.
 */
package com.fenmetix.utils.types

object Numeric {
    fun isZeroOrNull(number: Number?): Boolean {
        if (number == null) {
            return true
        } else if (number.toInt() == 0) {
            return true
        }
        return false
    }
}
