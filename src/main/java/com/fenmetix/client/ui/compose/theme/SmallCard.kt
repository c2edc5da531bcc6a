/*
 * Supplies default styling for small cards as interface getters, each reading the active theme or
 * returning a constant, so an implementer inherits them all and can override single values.
 */
package com.fenmetix.client.ui.compose.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

interface SmallCard {
	@get:Composable
	@get:ReadOnlyComposable
	val headerStyle: TextStyle
		get() = AppTheme.typography.h4
	
	/**
	 * Copies the theme's h1 style and replaces its color, size, spacing and weight, keeping the
	 * other h1 attributes.
	 */
	@get:Composable
	@get:ReadOnlyComposable
	val textStyle: TextStyle
		get() = AppTheme.typography.h1.copy(
			color = DarkGrey,
			fontSize = 18.sp,
			letterSpacing = 0.02.em,
			fontWeight = FontWeight(500),
		)
	
	val shape: Shape
		@Composable
		@ReadOnlyComposable
		get() = RoundedCornerShape(4.dp)
	
	val borderColor: Color
		@Composable
		@ReadOnlyComposable
		get() = VeryLightGrey
	
	val borderWidth: Dp
		@Composable
		get() = 1.dp
}
