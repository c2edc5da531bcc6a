/*
 * Holds a support request, where only the sender's name may be null.
 */
package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class SupportMessage(
    val name: String?,
    val email: String,
    val message: String
)
