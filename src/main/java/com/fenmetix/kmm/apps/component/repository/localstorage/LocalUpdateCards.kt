/*
 * Exposes an optional stored list of update cards, replaced whole on each put.
 */
package com.fenmetix.kmm.apps.component.repository.localstorage

import com.fenmetix.kmm.system.domain.FeratelCardDTO

interface LocalUpdateCards {
    val updateCards: List<FeratelCardDTO>?
    fun putUpdateCards(value: List<FeratelCardDTO>)
}
