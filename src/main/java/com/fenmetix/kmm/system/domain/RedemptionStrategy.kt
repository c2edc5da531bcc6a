/*
 * Redemption modes; key() returns the constant's name unchanged.
 */
package com.fenmetix.kmm.system.domain

enum class RedemptionStrategy {
    AUTOMATIC, TAB_TO_REDEEM;

    fun key(): String {
        return name
    }
}
