package com.fenmetix.client.ui.compose

/**
 * A pending toast: Toast() shows message once and then clears the state.
 */
data class ToastState(val message: CharSequence)
