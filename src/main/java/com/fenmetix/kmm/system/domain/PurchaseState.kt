/*
 * Purchase states, with a case-insensitive lookup that returns null for names that match no state.
 */
package com.fenmetix.kmm.system.domain

import java.util.Locale

enum class PurchaseState {
    OBTAINED, REFUNDED, FORWARDED, AWAITING_CONFIRMATION, CANCELED, FINISHED;


    val isActive: Boolean
        get() = this === OBTAINED

    companion object {
        fun getByName(name: String): PurchaseState? {
            var purchaseState: PurchaseState? = null
            try {
                // Locale.ROOT keeps uppercasing the same on every device locale, so "obtained"
                // resolves to OBTAINED.
                purchaseState =
                    PurchaseState.valueOf(name.uppercase(Locale.ROOT))
            } catch (e: Exception) {
                // unknown names resolve to null
            }

            return purchaseState
        }
    }
}
