/*
 * Serializable record holding an optional timestamp and kiosk name, both defaulting to null.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
data class HistoryTransaction(
    var timestamp: Long? = null,
    var kioskName: String? = null,
)
