/*
 * Request message choosing which shops to fetch and in which language.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.Language
import kotlinx.serialization.Serializable

/**
 * Any field may be omitted and then decodes as null.
 */
@Serializable
data class GetShopsRequest (
        var applicationId: Long? = null,
        var favoritesOnly: Boolean? = null,
        var preferredLanguage: Language? = null
)
