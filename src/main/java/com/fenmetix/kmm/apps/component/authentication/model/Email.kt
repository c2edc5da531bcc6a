package com.fenmetix.kmm.apps.component.authentication.model

/**
 * The user's e-mail address, which is also the login name.
 */
data class Email(val value: String)
