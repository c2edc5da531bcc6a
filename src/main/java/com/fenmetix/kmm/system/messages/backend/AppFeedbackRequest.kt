/*
 * Serializable feedback payload for the backend; every field is nullable and defaults to null, so
 * callers may omit any.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.model.Rating
import kotlinx.serialization.Serializable

@Serializable
data class AppFeedbackRequest(
    var email: String? = null,
    var name: String? = null,
    var message: String? = null,
    var appVersion: String? = null,
    var rating: Rating? = null
)
