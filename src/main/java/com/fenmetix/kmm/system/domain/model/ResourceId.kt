/*
 * Wraps a string identifier in a data class that kotlinx.serialization can encode.
 */
package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ResourceId(val value: String)
