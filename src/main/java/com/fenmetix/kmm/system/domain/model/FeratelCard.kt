/*
 * Mutable holder pairing a resource id with a display name and image URL.
 */
package com.fenmetix.kmm.system.domain.model

data class FeratelCard(var resourceId: String, var name: String, var imageUrl: String)
