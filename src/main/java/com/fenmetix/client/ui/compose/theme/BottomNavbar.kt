/*
 * Bottom bar styling with default getters: a white background, DarkGrey for both selected and
 * unselected items, and the theme's primary colour for badges.
 */
package com.fenmetix.client.ui.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

interface BottomNavbar {
  val color: BottomNavbarColor
    @Composable get() = BottomNavbarColorInstance

  interface BottomNavbarColor {
    val background: Color
      @Composable get() = Color.White
    val selectedItem: Color
      @Composable get() = DarkGrey
    val unSelectedItem: Color
      @Composable get() = DarkGrey
    val badge: Color
      @Composable get() = AppTheme.colors.primary
  }
}
