/*
 * Serializable access token and device key; HttpCalls sends both as request headers on
 * authenticated calls.
 */
package com.fenmetix.kmm.apps.component.authentication.model

import kotlinx.serialization.Serializable

@Serializable
internal data class Tokens(
    val accessToken: AccessToken,
    val deviceKey: String,
)
