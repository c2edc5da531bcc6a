/*
 * Serializable amount paired with its metered unit, both nullable and null by default.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
data class Consumption constructor(
    var amount: Long? = null,

    var unit: MeteredUnit? = null)
