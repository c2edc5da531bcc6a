package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

/**
 * Sent without fields: the server takes everything it needs from the request headers.
 */
@Serializable
class AppConfigRequest
