/*
 * Defines three navigation destinations, each holding an active and an inactive drawable;
 * icon(true) returns the active one, for example nav_map_active for Map.
 */
package com.fenmetix.client.ui.compose

import androidx.annotation.DrawableRes
import com.fenmetix.client.R

sealed class NavigationItem(
  @DrawableRes private val iconSelected: Int,
  @DrawableRes private val iconUnselected: Int,
) {
  fun icon(selected: Boolean) = if (selected) iconSelected else iconUnselected

  object Map : NavigationItem(R.drawable.nav_map_active, R.drawable.nav_map_inactive)
  object Wallet : NavigationItem(R.drawable.nav_wallet_active, R.drawable.nav_wallet_inactive)
  object Profile : NavigationItem(R.drawable.nav_profile_active, R.drawable.nav_profile_inactive)
}
