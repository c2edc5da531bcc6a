/*
 * Translates between the map screen's UI layer and the PosMap feature. User events become
 * MapFeature wishes, feature state becomes either a Map or a Search display model, and news
 * becomes an optional one-shot focus event. The base class is given emptyState as its initial
 * model, together with the feature and scope, and it calls these three conversion functions. Ids
 * are converted between the model and domain wrappers, so the UI side never holds a
 * PointOfService.Id.
 */
package com.fenmetix.kmm.apps.features.pos.map

import com.fenmetix.kmm.apps.features.pos.map.PosMapViewModel.FocusMap
import com.fenmetix.kmm.apps.features.pos.map.PosMapViewModel.UiEvent
import com.fenmetix.kmm.apps.utils.DistanceFormatter
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.mvi.feature.BaseMviViewModel
import com.fenmetix.kmm.system.utils.Localization
import com.fenmetix.kmm.system.utils.time.SystemClock
import kotlinx.coroutines.CoroutineScope

class PosMapViewModelImpl(
    feature: PosMap,
    scope: CoroutineScope,
    private val localization: Localization
) : PosMapViewModel, BaseMviViewModel<PosMapViewModel.Model, PosMap.State, PosMapViewModel.UiEvent, PosMapViewModel.FocusMap, MapFeature.Wish, PosMap.News>(emptyState, feature, scope) {

    private val clock = SystemClock()

    /**
     * The when is an expression with no else branch, so it must cover every UiEvent case, and each
     * event maps to exactly one wish.
     */
    override fun eventToWish(event: UiEvent): MapFeature.Wish =
        when (event) {
            is UiEvent.PosPressed -> MapFeature.Wish.SelectPoS(event.id.toDomainId())
            UiEvent.MapPressed -> MapFeature.Wish.UnselectPos
            UiEvent.SearchPressed -> MapFeature.Wish.ShowSearch
            is UiEvent.SearchChanged -> MapFeature.Wish.ChangeSearch(event.text)
            UiEvent.ShowMorePressed -> MapFeature.Wish.GotoSelectedPosDetails
            UiEvent.BackPressed -> MapFeature.Wish.GoBack
            is UiEvent.FilterPressed -> MapFeature.Wish.SelectFilter(event.id)
            // Resuming the screen asks the feature to refresh its data.
            UiEvent.OnResume -> MapFeature.Wish.Refresh
        }

    override fun stateToModel(state: PosMap.State): PosMapViewModel.Model {
        // The model variant follows state.show: Map carries the markers and the optional
        // selection, and Search carries the result list. Filters and search text pass through to
        // both variants.
        return when (val show = state.show) {
            is PosMap.Show.Map -> {
                PosMapViewModel.Model.Map(
                    selectedPos = show.selectedPos?.toModelPoS(),
                    posMarkers = show.posList.map {
                        PosMapViewModel.PosMarker(
                            it.pos.id.toModelId(),
                            position = it.pos.address.position,
                            iconUrl = it.pos.iconUrl,
                            isSelected = show.selectedPos?.pos?.id == it.pos.id
                        )
                    },
                    filters = state.filters,
                    search = state.search
                )
            }
            is PosMap.Show.Search -> {
                PosMapViewModel.Model.Search(
                    result = show.result.map {
                        it.toModelPoS()
                    },
                    filters = state.filters,
                    search = state.search
                )
            }
        }
    }

    /**
     * Builds the display entry. The meter distance goes through DistanceFormatter, and minutes
     * become text, for example 12 becomes "12 min". Each is null when distance or that field is
     * missing. Opening hours stay a lambda, so today's hours are computed only when the UI invokes
     * it.
     */
    private fun PosMap.PosDistanceHolder.toModelPoS(): PosMapViewModel.PoS {
        return PosMapViewModel.PoS(
            id = pos.id.toModelId(),
            name = pos.name,
            iconUrl = pos.iconUrl,
            distanceMeter = distance?.meter?.let { DistanceFormatter.formatMeters(it) },
            durationMin = distance?.minutes?.let { "$it min" },
            info = pos.address.shortStringFormat,
            openingHours = { pos.openingHours?.today(localization, pos.isEvent) })
    }

    private fun PosMapViewModel.PoS.Id.toDomainId() = PointOfService.Id(value)

    private fun PointOfService.Id.toModelId() = PosMapViewModel.PoS.Id(value)

    /**
     * Only FocusPos yields an event, which centres the map on that point's address position;
     * ShowPosDetails maps to null.
     */
    override fun newsToLiveEvent(news: PosMap.News, model: PosMapViewModel.Model): FocusMap? {
        return when (news) {
            is PosMap.News.ShowPosDetails -> null
            is PosMap.News.FocusPos -> FocusMap(position = news.pos.address.position)
        }
    }

    companion object {
        /**
         * The model shown before the feature emits any state: the map variant with no selection,
         * no markers or filters, and an empty search.
         */
        internal val emptyState = PosMapViewModel.Model.Map(
            selectedPos = null,
            posMarkers = emptyList(),
            search = "",
            filters = emptyList()
        )
    }
}
