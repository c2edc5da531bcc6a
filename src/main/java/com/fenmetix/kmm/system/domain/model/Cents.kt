package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

/**
 * Represents a monetary amount in cents.
 *
 * This value object provides type safety and explicit unit specification
 * for monetary values.
 *
 * @property value The monetary amount in cents
 */
@Serializable
data class Cents(val value: Long)
