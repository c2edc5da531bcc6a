/*
 * Declares a map feature for points of service that takes MapFeature wishes, exposes state with
 * search text, filters and what to show, and emits one-off news.
 */
package com.fenmetix.kmm.apps.features.pos.map

import com.fenmetix.kmm.apps.platform.utils.map.Distance
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.mvi.feature.Feature

interface PosMap : Feature<MapFeature.Wish, PosMap.State, PosMap.News> {

    interface State {
        val show: Show
        val search: String
        val filters: List<Filter>
    }

    data class Filter(
        val id: Int,
        val name: String,
        val isSelected: Boolean,
        val iconUrl: String
    )

    /**
     * Either a search result list or the map is shown; selectedPos is null when no point is
     * chosen.
     */
    sealed class Show {
        data class Search(val result: List<PosDistanceHolder>) : Show()
        data class Map(
            val posList: List<PosDistanceHolder>,
            val selectedPos: PosDistanceHolder?
        ) : Show()
    }

    /**
     * distance is nullable, so a point can be listed without a known distance.
     */
    data class PosDistanceHolder(
        val pos: PointOfService,
        val distance: Distance?
    )

    /**
     * News carries events for a single action: opening a point's details or focusing it on the
     * map.
     */
    sealed class News {
        data class ShowPosDetails(val pos: PointOfService) : News()
        data class FocusPos(val pos: PointOfService) : News()
    }
}
