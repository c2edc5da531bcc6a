/*
 * Draws the filled Visibility icon while showPassword is true and VisibilityOff while it is false,
 * choosing again on every recomposition.
 */
package com.fenmetix.client.ui.compose

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable

@Composable
private fun PasswordVisibilityIcon(showPassword: Boolean) {
    Icon(imageVector = if (showPassword) Icons.Filled.Visibility else Icons.Filled.VisibilityOff, contentDescription = "")
}
