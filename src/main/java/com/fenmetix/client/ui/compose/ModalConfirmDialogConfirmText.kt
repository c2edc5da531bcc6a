/*
 * Row-scoped composable that renders the confirm label as plain Material text.
 */
package com.fenmetix.client.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.ModalConfirmDialogConfirmText(confirmText: String) {
    Text(text = confirmText)
}
