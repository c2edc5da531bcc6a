/*
 * Material light palette with Orange as primary and DarkGrey content on secondary, background and
 * surface; any slot not listed keeps its lightColors default.
 */
@file:JvmName("ColorPalettesKt")

package com.fenmetix.client.ui.compose.theme

import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color

val LightColorPalette =
  lightColors(
    primary = Orange,
    onPrimary = Color.White,
    onSecondary = DarkGrey,
    onBackground = DarkGrey,
    onSurface = DarkGrey,
  )
