/*
 * Kinds of metered unit; key() returns the constant's exact name.
 */
package com.fenmetix.kmm.system.domain

enum class MeteredUnit {
    QUANTITY, TIME, ENERGY;

    fun key(): String {
        return name
    }
}
