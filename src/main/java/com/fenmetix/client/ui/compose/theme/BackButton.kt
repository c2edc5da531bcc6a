/*
 * Describes back-button styling as interfaces with composable default getters: a circular 50dp
 * button with a 1dp border, coloured from the current theme's surface, primary and onSurface
 * values. An implementing object inherits each default unless it overrides that getter.
 */
package com.fenmetix.client.ui.compose.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

interface BackButton {
  val shape: Shape
    @Composable get() = CircleShape
  val color: BackButtonColor
    @Composable get() = BackButtonColorInstance
  val borderWidth: Dp
    @Composable get() = 1.dp
  val size: Dp
    @Composable get() = 50.dp

  interface BackButtonColor {
    val background: Color
      @Composable get() = AppTheme.colors.surface
    val border: Color
      @Composable get() = AppTheme.colors.primary
    val icon: Color
      @Composable get() = AppTheme.colors.onSurface
  }
}
