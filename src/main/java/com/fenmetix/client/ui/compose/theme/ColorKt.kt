/*
 * Named colour constants for the theme in ARGB form, where the top byte is alpha. MediumdarkGrey
 * is therefore a translucent black, while the others are opaque.
 */
@file:JvmName("ColorKt")

package com.fenmetix.client.ui.compose.theme

import androidx.compose.ui.graphics.Color

val Orange = Color(0xFFFACA0B)
val FenmetixGreen = Color(0xFFF09133)

val SanPedroRed = Color(0xFF992626)
val DarkGrey = Color(0xFF252625)
val MediumdarkGrey = Color(0x33000000)
val MediumGrey = Color(0xFFF7F7F7)
val LightGrey = Color(0xFF999999)
val VeryLightGrey = Color(0xFFF0F0F0)
val ArgeBlue = Color(0xFF2871BC)
