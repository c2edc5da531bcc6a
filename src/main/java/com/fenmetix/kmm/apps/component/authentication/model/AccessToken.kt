package com.fenmetix.kmm.apps.component.authentication.model

import kotlinx.serialization.Serializable

/**
 * The Cognito access token (JWT) and its expiry in epoch milliseconds.
 */
@Serializable
data class AccessToken(val value: String, val expiration: Long)
