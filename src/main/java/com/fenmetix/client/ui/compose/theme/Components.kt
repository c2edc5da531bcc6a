/*
 * Empty type that AppTheme extends with its back button, bottom bar and small card style getters.
 */
package com.fenmetix.client.ui.compose.theme

interface Components
