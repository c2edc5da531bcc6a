/*
 * Request pairing an optional session resource id with an optional new status.
 */
package com.fenmetix.app.shop.sdk.messages

data class UpdateMeteredSessionRequest(
    var sessionResourceId: String? = null,
    var status: MeteredSessionStatus? = null
) : Message()
