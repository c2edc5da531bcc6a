/*
 * Defines the app's spacing scale and makes a default instance available to composables.
 */
package com.fenmetix.client.ui.compose.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * App paddings.
 */
data class Paddings(
    val tinyPadding: Dp = 9.dp,
    val smallPadding: Dp = 18.5.dp,
    val defaultPadding: Dp = 24.dp,
    val largePadding: Dp = 30.dp,
    val hugePadding: Dp = 40.dp
)

/**
 * Because this is a static local, changing the provided value recomposes the provider's whole
 * content.
 */
val LocalPaddings = staticCompositionLocalOf { Paddings() }
