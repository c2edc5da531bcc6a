package com.fenmetix.client.ui.compose.theme

import androidx.compose.material.Typography

/**
 * Type scale of the app theme; the Material defaults.
 */
val appTypography = Typography()
