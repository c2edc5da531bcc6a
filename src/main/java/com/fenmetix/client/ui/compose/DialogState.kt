/*
 * Describes which dialog to show: a plain alert, or a confirmation that runs onConfirm, with
 * optional title and button texts.
 */
package com.fenmetix.client.ui.compose

sealed class DialogState {
  data class Alert(val message: String, val title: String?) : DialogState()
  open class Confirm(
    val message: String,
    val title: String?,
    val onConfirm: () -> Unit,
    val confirmText: String? = null,
    val dismissText: String? = null,
  ) : DialogState()
}
