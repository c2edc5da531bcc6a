/*
 * Pairs an entitlement with a selection flag that starts as selected.
 */
package com.fenmetix.client.ui

import com.fenmetix.core.sdk.common.model.Entitlement

data class EntitlementHolder(
    val entitlement: Entitlement,
    var isSelected: Boolean = true
)
