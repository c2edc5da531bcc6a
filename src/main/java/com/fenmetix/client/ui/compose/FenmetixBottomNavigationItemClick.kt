/*
 * Builds a click lambda that, when invoked, sets the flow's value to the given item.
 */
package com.fenmetix.client.ui.compose

import kotlinx.coroutines.flow.MutableStateFlow

private fun FenmetixBottomNavigationItemClick(activeItem: MutableStateFlow<NavigationItem>, item: NavigationItem) = { activeItem.value = item }
