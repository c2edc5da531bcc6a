/*
 * Serializable card record whose fields all default to null, with a companion holding a
 * digit-count constant.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
data class FeratelCardDTO(
    var resourceId: String? = null,
    var name: String? = null,
    var imageUrl: String? = null,
) {
    companion object {
        /**
         * A compile-time constant, read as FeratelCardDTO.NUM_FERATEL_CARD_DIGITS without an
         * instance.
         */
        const val NUM_FERATEL_CARD_DIGITS = 10
    }
}
