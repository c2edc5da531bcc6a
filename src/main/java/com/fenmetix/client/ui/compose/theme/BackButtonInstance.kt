/*
 * Singleton back-button style with every default; the backButton getter in AppTheme returns it.
 */
package com.fenmetix.client.ui.compose.theme

internal object BackButtonInstance : BackButton
