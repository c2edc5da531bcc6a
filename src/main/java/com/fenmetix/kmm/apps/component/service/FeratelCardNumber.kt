package com.fenmetix.kmm.apps.component.service

import com.fenmetix.kmm.system.domain.model.FeratelCard

data class FeratelCardNumber(
    val number: String,
    val cardResourceId: String
) {
    companion object {
        /**
         * Accepts only strings of at most 10 characters that parse as an Int;
         * anything else yields null.
         */
        fun of(string: String, card: FeratelCard): FeratelCardNumber? {
            return when {
                string.length > 10 -> null
                // toIntOrNull also accepts a leading sign such as "-5". It rejects 10-digit values
                // above 2147483647, such as "3000000000".
                string.toIntOrNull() == null -> null
                else -> FeratelCardNumber(
                    number = string,
                    cardResourceId = card.resourceId
                )
            }
        }
    }
}
