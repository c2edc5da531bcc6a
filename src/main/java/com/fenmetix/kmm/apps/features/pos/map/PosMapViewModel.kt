/*
 * Defines the contract for a view model that takes UI events and exposes one of two model states:
 * a map with markers and an optional selected point, or a search result list. Search text and
 * filters are declared on the base Model, so both states carry them. FocusMap holds a position and
 * is passed as the third type argument.
 */
package com.fenmetix.kmm.apps.features.pos.map

import com.fenmetix.kmm.system.domain.model.GeoPosition
import com.fenmetix.kmm.system.mvi.feature.MviViewModel

interface PosMapViewModel :
    MviViewModel<PosMapViewModel.UiEvent, PosMapViewModel.Model, PosMapViewModel.FocusMap> {
    data class PoS(
        val id: Id,
        val name: String,
        val iconUrl: String,
        val distanceMeter: String?,
        val durationMin: String?,
        val info: String?,
        val openingHours: () -> String?
    ) {
        data class Id(val value: String)
    }

    /**
     * isSelected is stored on each marker, so changing the selection means rebuilding the marker
     * list.
     */
    data class PosMarker(val id: PoS.Id, val position: GeoPosition, val iconUrl: String, val isSelected: Boolean)

    sealed class Model {
        abstract val search: String
        abstract val filters: List<PosMap.Filter>

        data class Map(
            val selectedPos: PoS?,
            val posMarkers: List<PosMarker>,
            override val search: String,
            override val filters: List<PosMap.Filter>,
        ) : Model()

        data class Search(
            val result: List<PoS>,
            override val search: String,
            override val filters: List<PosMap.Filter>,
        ) : Model()
    }

    sealed class UiEvent {
        data class PosPressed(val id: PoS.Id) : UiEvent()
        object ShowMorePressed : UiEvent()
        object MapPressed : UiEvent()
        object SearchPressed : UiEvent()
        object BackPressed : UiEvent()
        data class SearchChanged(val text: String) : UiEvent()
        data class FilterPressed(val id: Int) : UiEvent()
        object OnResume : UiEvent()
    }

    data class FocusMap(val position: GeoPosition)
}
