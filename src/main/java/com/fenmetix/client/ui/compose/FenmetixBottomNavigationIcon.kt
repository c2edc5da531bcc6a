/*
 * Private composable that draws a navigation item's icon by passing the item, badge state and
 * selection straight to NavigationIcon.
 */
package com.fenmetix.client.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
private fun FenmetixBottomNavigationIcon(item: NavigationItem, walletBadgeState: State<Int>, isSelected: Boolean) {
    NavigationIcon(item, walletBadgeState, isSelected)
}
