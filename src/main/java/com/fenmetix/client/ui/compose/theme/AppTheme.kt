/*
 * Gives composables one place to read theme values. Colors and shapes come from the current
 * MaterialTheme, typography from appTypography, paddings from the LocalPaddings composition local,
 * and component styles from fixed singleton objects. The extension properties on Components,
 * Colors and Typography are members of AppTheme, so callers can only use them with AppTheme in
 * scope, as in with(AppTheme) { colors.divider }.
 */
package com.fenmetix.client.ui.compose.theme

import androidx.compose.material.CheckboxColors
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object AppTheme {
  val components: Components = ComponentsInstance
  /**
   * Each component getter ignores its Components receiver and returns the same internal singleton.
   */
  val Components.backButton: BackButton
    @Composable get() = BackButtonInstance
  val Components.bottomNavbar: BottomNavbar
    @Composable get() = BottomNavbarInstance
  val Components.smallCard: SmallCard
    @Composable get() = SmallCardInstance

  val colors: Colors
    @Composable get() = MaterialTheme.colors

  /**
   * Checked boxes take the primary colour of the current MaterialTheme.
   */
  val Colors.checkbox: CheckboxColors
    @Composable
    get() =
      CheckboxDefaults.colors(
        checkedColor = colors.primary,
        uncheckedColor = MediumdarkGrey,
        checkmarkColor = Color.White,
      )

  val Colors.divider: Color
    @Composable get() = VeryLightGrey

  val typography: Typography
    @Composable @ReadOnlyComposable get() = appTypography

  /**
   * Built from appTypography.body2 rather than the receiver, with colour, 14sp size, weight 400
   * and 20sp line height replaced.
   */
  val Typography.semiText: TextStyle
    @Composable
    get() =
      typography.body2.copy(
        color = LightGrey,
        fontSize = 14.sp,
        fontWeight = FontWeight(400),
        lineHeight = 20.sp,
      )

  val shapes: Shapes
    @Composable get() = MaterialTheme.shapes

  val paddings: Paddings
    @Composable get() = LocalPaddings.current

  val clickableTextStyle: TextStyle
    @Composable
    get() =
      AppTheme.typography.body1.copy(
        color = AppTheme.colors.primary,
      )
}
