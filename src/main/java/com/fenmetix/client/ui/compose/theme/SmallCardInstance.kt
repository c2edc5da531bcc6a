/*
 * A single module-internal object using all SmallCard default styling.
 */
package com.fenmetix.client.ui.compose.theme

internal object SmallCardInstance : SmallCard
