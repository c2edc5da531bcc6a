/*
 * Builds the serializable body of a request to change, or just query, an area count. The target is
 * named by either a numeric serviceId or a manualCheckinResourceId. The companion factories fill
 * the fields for each kind of request, and any field they don't set stays null.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAreaCountRequest(
    var serviceId: Int? = null,
    var manualCheckinResourceId: String? = null,
    var increase: Boolean? = null,
    var decrease: Boolean? = null,
    var properties: Map<String, String>? = null
) {
    companion object {
        /**
         * Only the resource id is set, so increase and decrease both stay null rather than false.
         */
        fun statusRequest(manualCheckinResourceId: String?): UpdateAreaCountRequest {
            return UpdateAreaCountRequest(
                manualCheckinResourceId = manualCheckinResourceId
            )
        }

        /**
         * The two overloads differ only by Int? or String? as the first parameter, so a bare null
         * argument is ambiguous and must be typed by the caller.
         */
        fun increaseRequest(
            serviceId: Int?,
            properties: Map<String, String>? = null
        ): UpdateAreaCountRequest {
            // The flags are always set as an opposite pair, increase true and decrease false, and
            // the other identifier stays null.
            return UpdateAreaCountRequest(
                serviceId = serviceId,
                increase = true,
                decrease = false,
                properties = properties
            )
        }

        fun increaseRequest(
            manualCheckinResourceId: String?,
            properties: Map<String, String>? = null
        ): UpdateAreaCountRequest {
            return UpdateAreaCountRequest(
                manualCheckinResourceId = manualCheckinResourceId,
                increase = true,
                decrease = false,
                properties = properties
            )
        }

        fun decreaseRequest(
            serviceId: Int?,
            properties: Map<String, String>? = null
        ): UpdateAreaCountRequest {
            // This mirrors increaseRequest with the flags swapped: increase false, decrease true.
            return UpdateAreaCountRequest(
                serviceId = serviceId,
                increase = false,
                decrease = true,
                properties = properties
            )
        }

        fun decreaseRequest(
            manualCheckinResourceId: String?,
            properties: Map<String, String>? = null
        ): UpdateAreaCountRequest {
            return UpdateAreaCountRequest(
                manualCheckinResourceId = manualCheckinResourceId,
                increase = false,
                decrease = true,
                properties = properties
            )
        }
    }
}
