/*
 * Carries one kiosk user's settings as a serializable data class whose properties all have
 * defaults.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, kotlinx.serialization can decode input without these keys:
 * applicationId becomes 0, captureContactDetails becomes false, and the rest stay null.
 */
@Serializable
data class GetKioskUserResponse(
    var applicationId: Int = 0,
    var mobileTerminalName: String? = null,
    var merchantName: String? = null,
    var serviceIdFilter: List<Int>? = null,
    var shopName: String? = null,
    var shopLogoUrl: String? = null,
    var shopId: Long? = null,
    var manualCheckinResourceId: String? = null,
    var captureContactDetails: Boolean = false,
)
