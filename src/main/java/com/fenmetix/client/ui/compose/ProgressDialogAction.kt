/*
 * A lambda that does nothing, for use where a dialog action callback is required.
 */
package com.fenmetix.client.ui.compose

private val ProgressDialogAction = { }
