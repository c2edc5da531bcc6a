/*
 * Internal Components singleton, exposed as AppTheme.components to serve as the receiver for those
 * getters.
 */
package com.fenmetix.client.ui.compose.theme

internal object ComponentsInstance : Components
