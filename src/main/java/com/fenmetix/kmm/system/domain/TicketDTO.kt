/*
 * Serializable ticket record; every field is nullable and defaults to null, so empty construction
 * works.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
data class TicketDTO(
    var ticket: String? = null,
    var creationDate: Long? = null,
    var expirationDate: Long? = null
)
