/*
 * Singleton that keeps every default bottom-bar colour; BottomNavbar.color returns it.
 */
package com.fenmetix.client.ui.compose.theme

internal object BottomNavbarColorInstance : BottomNavbar.BottomNavbarColor
