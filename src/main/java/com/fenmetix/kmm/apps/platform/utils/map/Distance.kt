/*
 * Distance in whole meters, with travel minutes when known.
 */
package com.fenmetix.kmm.apps.platform.utils.map

data class Distance(
    val meter: Int,
    val minutes: Int?,
)
