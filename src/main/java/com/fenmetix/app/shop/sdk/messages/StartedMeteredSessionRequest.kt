/*
 * Request message carrying optional entitlement, session update channel and session resource ids.
 */
package com.fenmetix.app.shop.sdk.messages

data class StartedMeteredSessionRequest(
    var entitlementResourceId: String? = null,
    var sessionUpdateChannelId: String? = null,
    var sessionResourceId: String? = null
) : Message()
