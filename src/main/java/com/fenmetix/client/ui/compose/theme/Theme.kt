/*
 * Wraps content in Material theming with the app's light palette and typography, and gives
 * descendants default paddings.
 */
package com.fenmetix.client.ui.compose.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

// TODO Add dark theme
@Composable
fun AppTheme(
	darkTheme: Boolean = isSystemInDarkTheme(),
	content: @Composable () -> Unit,
) {
	// Provided outside MaterialTheme so that the content can read LocalPaddings.
	CompositionLocalProvider(
		LocalPaddings provides Paddings()
	) {
		MaterialTheme(
			colors = LightColorPalette,
			typography = appTypography,
			content = content
		)
	}
}
