/*
 * Carries a user's name as a nullable string.
 */
package com.fenmetix.kmm.system.domain.model

data class UserData(
    val name: String?
)
