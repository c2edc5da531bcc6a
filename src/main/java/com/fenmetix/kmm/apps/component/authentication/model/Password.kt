/*
 * Holds a password as typed; this class checks neither length nor format.
 */
package com.fenmetix.kmm.apps.component.authentication.model

data class Password(val value: String)
