/*
 * Singleton that keeps every default back-button colour; BackButton.color returns it.
 */
package com.fenmetix.client.ui.compose.theme

internal object BackButtonColorInstance : BackButton.BackButtonColor
