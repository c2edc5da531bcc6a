/*
 * Serializable logout reply whose success flag is true unless the field says otherwise.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class LogoutResponse(var successful: Boolean = true)
