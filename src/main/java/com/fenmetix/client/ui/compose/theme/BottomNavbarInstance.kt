/*
 * Singleton bottom-bar style with every default; the bottomNavbar getter in AppTheme returns it.
 */
package com.fenmetix.client.ui.compose.theme

internal object BottomNavbarInstance : BottomNavbar
