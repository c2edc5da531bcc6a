package com.fenmetix.kmm.apps.component.authentication.model

import kotlinx.serialization.Serializable

/**
 * Kept in local storage while a user is logged in.
 */
@Serializable
data class LoggedInUser(val userName: String)
