/*
 * Shows the badge count as text; reading state.value during composition makes it recompose
 * whenever the count changes.
 */
package com.fenmetix.client.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
private fun RowScope.NavigationIconBadge(walletBadgeState: State<Int>) {
    Text(text = walletBadgeState.value.toString())
}
