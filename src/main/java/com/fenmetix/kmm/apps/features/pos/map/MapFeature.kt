/*
 * Runs the point-of-service map screen as an MVI feature. UI wishes go to MapActor, which turns
 * them into effects. Wishes that are also effects pass straight through, Refresh loads from
 * PosService, and DoFilter computes the visible results. MapReducer applies each effect to
 * PrivateState. PostProcessor then queues DoFilter after any effect that changes search, filters,
 * list, distances or mode, so searchResults is always recomputed from the latest state.
 * MapNewsPublisher turns selection and navigation effects into one-off FocusPos or ShowPosDetails
 * news.
 */
package com.fenmetix.kmm.apps.features.pos.map

import com.fenmetix.kmm.apps.component.service.pos.DataResult
import com.fenmetix.kmm.apps.component.service.pos.PosService
import com.fenmetix.kmm.apps.features.pos.map.MapFeature.Action.DoFilter
import com.fenmetix.kmm.apps.features.pos.map.MapFeature.Show.MAP
import com.fenmetix.kmm.apps.features.pos.map.MapFeature.Show.SEARCH
import com.fenmetix.kmm.apps.features.pos.map.PosMap.Filter
import com.fenmetix.kmm.apps.features.pos.map.PosMap.News
import com.fenmetix.kmm.apps.features.pos.map.PosMap.News.FocusPos
import com.fenmetix.kmm.apps.features.pos.map.PosMap.News.ShowPosDetails
import com.fenmetix.kmm.apps.features.pos.map.PosMap.PosDistanceHolder
import com.fenmetix.kmm.apps.platform.utils.map.DistanceProvider
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.mvi.feature.PrivateStateFeature
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow

/**
 * Starts from emptyState, and the bootstrapper is optional. Without one, nothing in this class
 * loads data until a Refresh wish arrives.
 */
class MapFeature constructor(
    posService: PosService,
    distanceProvider: DistanceProvider,
    bootstrapper: (() -> Flow<MapFeature.Action>)? = null
) : PrivateStateFeature<MapFeature.Wish, MapFeature.Action, MapFeature.Effect, PosMap.State, MapFeature.PrivateState, PosMap.News>(
    emptyState,
    bootstrapper,
    MapActor(posService),
    MapReducer(distanceProvider),
    { it },
    PostProcessor(),
    MapNewsPublisher()
), PosMap {

    // Only search, filters and show are part of PosMap.State. The full posList, the selection and
    // the filtered searchResults stay private and feed the derived show value.
    data class PrivateState(
        override val search: String,
        override val filters: List<Filter>,
        val toShow: Show,
        val posList: List<PosDistanceHolder>,
        val selectedPos: PosDistanceHolder?,
        val searchResults: List<PosDistanceHolder>
    ) : PosMap.State {

        override val show: PosMap.Show
            get() =
                when (toShow) {
                    // The map shows the filtered searchResults, not posList, so selected filters
                    // and search text decide which pins appear.
                    MAP -> PosMap.Show.Map(searchResults, selectedPos)
                    // Shows nothing while the search text is empty, even if searchResults still
                    // holds older results before the next DoFilter result lands.
                    SEARCH -> PosMap.Show.Search(if(search.isNotEmpty()) searchResults else emptyList())
                }

        /**
         * Prints list sizes instead of the lists, so logged states stay short.
         */
        override fun toString(): String {
            return "PrivateState(" +
                    "search='$search', " +
                    "filters=${filters.size}, " +
                    "toShow=$toShow, " +
                    "posList=${posList.size}, " +
                    "selectedPos=$selectedPos, " +
                    "searchResults=${searchResults.size}" +
                    ")"
        }
    }

    enum class Show { MAP, SEARCH }

    // Wishes that also implement Effect are forwarded unchanged by the actor to the reducer.
    // Refresh is not an Effect, so it only triggers loading.
    sealed class Wish : Action {
        data class SelectFilter(val id: Int) : Wish(), Effect
        data class SelectPoS(val id: PointOfService.Id) : Wish(), Effect
        data class ChangeSearch(val text: String) : Wish(), Effect
        object GotoSelectedPosDetails : Wish(), Effect
        object GoBack : Wish(), Effect
        object ShowSearch : Wish(), Effect
        object UnselectPos : Wish(), Effect

        object Refresh : Wish()
    }

    // DoFilter is not sent by the UI. It is produced by PostProcessor after state changes.
    sealed interface Action {
        object UpdateDistance : Action, Effect
        object DoFilter : Action
    }

    sealed interface Effect {
        data class PosListChanged(
            val pos: List<PointOfService>,
            val categories: Set<PointOfService.Category>,
        ) : Effect

        data class SearchResultChanged(
            val result: List<PosDistanceHolder>,
        ) : Effect
    }

    private class PostProcessor : (Action, Effect, PrivateState) -> Action? {
        override fun invoke(
            action: Action,
            effect: Effect,
            state: PrivateState
        ): Action? {
            // SelectPoS, UnselectPos, GotoSelectedPosDetails and SearchResultChanged yield no
            // follow-up. For SearchResultChanged this is what stops DoFilter from triggering
            // itself endlessly.
            return when (effect) {
                is Wish.SelectFilter,
                is Wish.ChangeSearch,
                is Effect.PosListChanged,
                is Action.UpdateDistance,
                is Wish.ShowSearch,
                is Wish.GoBack -> DoFilter
                else -> null
            }
        }
    }

    internal class MapActor(private val posService: PosService) :
        (PrivateState, Action) -> Flow<Effect> {
        override fun invoke(state: PrivateState, action: Action): Flow<Effect> =
            // channelFlow, since results are sent from inside withContext blocks.
            channelFlow {
                when {
                    action == Wish.Refresh -> {
                        withContext(Dispatchers.Default) {
                            // Each emission of findAll is handled separately. Any result other
                            // than Success, including the cases not listed, is dropped, and the
                            // state keeps its current list.
                            posService.findAll()
                                .collect {
                                    when (it) {
                                        // Connectivity failures keep the current list
                                        DataResult.Fail.NoInternet,
                                        DataResult.Fail.ServiceNotAvailable -> {
                                        }
                                        is DataResult.Success -> {
                                            // Categories are fetched again on every successful
                                            // emission, so the filters are rebuilt together with
                                            // the list.
                                            val categories = posService.findAllCategories()
                                            withContext(Dispatchers.Main) {
                                                send(
                                                    Effect.PosListChanged(
                                                        it.value, categories
                                                    )
                                                )
                                            }
                                        }
                                        else -> {
                                        }
                                    }
                                }
                        }
                    }
                    // Pass-through for every wish or action that is also an Effect, letting the
                    // reducer handle it.
                    action is Effect -> send(action)
                    action is DoFilter -> {
                        withContext(Dispatchers.Default) {
                            Napier.d("Filtering")
                            // Category filters apply only in map mode. A text search covers all
                            // categories regardless of selection.
                            val filters: List<Filter> =
                                if (state.toShow == MAP)
                                    state.filters.filter { it.isSelected }
                                else
                                    emptyList()

                            // A pos passes if no filter applies or one of its category names
                            // equals a selected filter name, and the search is empty or contained
                            // in searchString ignoring case. For example, with Food selected and
                            // search "caf", a Food pos whose searchString is "Café Nord" matches.
                            val result = if (state.search.isEmpty() && state.toShow == SEARCH) {
                                emptyList()
                            } else {
                                state.posList
                                    .filter { pos ->
                                        (filters.isEmpty() ||
                                                filters.any { filter ->
                                                    pos.pos.categories.any { it.name == filter.name }
                                                }) &&
                                                (state.search.isEmpty() ||
                                                        pos.pos.searchString.contains(state.search, true))
                                    }
                            }

                            withContext(Dispatchers.Main) {
                                // sortedBy puts entries with a null distance selector first, then
                                // the rest by ascending meters.
                                send(Effect.SearchResultChanged(result.sortedBy { it.distance?.meter }))
                            }
                        }
                    }
                }
            }
    }

    internal class MapReducer(
        private val distanceProvider: DistanceProvider
    ) :
        (PrivateState, Effect) -> PrivateState {
        override fun invoke(state: PrivateState, effect: Effect): PrivateState {
            val newState = when (effect) {
                is Wish.ChangeSearch -> state.copy(search = effect.text)
                // Leaving search mode keeps the search text, so back on the map the results are
                // still narrowed by that text.
                Wish.GoBack ->
                    when (state.toShow) {
                        MAP -> if (state.selectedPos != null)
                            state.copy(selectedPos = null) else state
                        SEARCH -> state.copy(toShow = MAP)
                    }
                is Wish.SelectFilter ->
                    when (state.toShow) {
                        MAP ->
                            state.copy(filters = state.filters.map {
                                when (it.id) {
                                    // Toggles only the filter with the matching id. An unknown id
                                    // leaves every filter unchanged.
                                    effect.id -> it.copy(isSelected = !it.isSelected)
                                    else -> it
                                }
                            })
                        // In search mode a filter tap fills the search text with the filter's name
                        // instead of toggling it. first throws if no filter has that id.
                        SEARCH -> state.copy(search = state.filters.first { it.id == effect.id }.name)
                    }
                is Wish.SelectPoS -> state.selectPos(effect)
                // The state is unchanged. The news publisher reacts to this wish instead.
                Wish.GotoSelectedPosDetails -> state
                is Effect.PosListChanged -> {
                    // Filters are rebuilt from the new categories, keeping earlier selections by
                    // id. Removed categories disappear, and new ones start unselected.
                    val filters = effect.categories.toFilters(state.filters)
                    state.copy(
                        filters = filters,
                        posList = effect.pos.map {
                            // Distances are computed once when the list arrives and refreshed only
                            // by UpdateDistance.
                            PosDistanceHolder(
                                pos = it,
                                distance = distanceProvider.distanceTo(it.address.position)
                            )
                        }
                    )
                }
                // The selected entry is a separate holder, not a reference into posList, so its
                // distance must be recomputed on its own or it would show a stale value.
                Action.UpdateDistance -> {
                    state.copy(
                        posList = state.posList.map {
                            PosDistanceHolder(
                                pos = it.pos,
                                distance = distanceProvider.distanceTo(it.pos.address.position)
                            )
                        },
                        selectedPos = state.selectedPos?.let {
                            it.copy(distance = distanceProvider.distanceTo(it.pos.address.position))
                        }
                    )
                }
                // Clearing the results and selection means the search screen starts empty until
                // DoFilter produces results.
                Wish.ShowSearch -> state.copy(toShow = SEARCH, selectedPos = null, searchResults = emptyList())
                Wish.UnselectPos -> state.copy(selectedPos = null)
                is Effect.SearchResultChanged -> state.copy(searchResults = effect.result)
            }
            return newState
        }

        /**
         * An id not found in posList keeps the state as it is, including any previous selection.
         */
        private fun PrivateState.selectPos(wish: Wish.SelectPoS): PrivateState =
            posList.firstOrNull { it.pos.id == wish.id }?.let { copy(selectedPos = it) } ?: this

        private fun Set<PointOfService.Category>.toFilters(oldFilters: List<Filter>) =
            toList().sortedBy { it.order }.map {
                // Both the new filter and the lookup of its old selection use this converted id.
                val id = it.id.toInt()
                Filter(
                    id = id,
                    name = it.name,
                    isSelected = oldFilters.firstOrNull { filter -> filter.id == id }?.isSelected
                        ?: false,
                    iconUrl = it.imageUrl
                )
            }
    }

    private class MapNewsPublisher : (Action, Effect, PrivateState) -> News? {
        override fun invoke(
            action: Action,
            effect: Effect,
            state: PrivateState
        ): News? {
            // GoBack focuses the selected pos of the given state, if any. SelectPoS focuses it on
            // the map but opens its details from search. All other effects produce no news.
            var news: News? = null
            if (effect is Wish.GoBack) {
                news = state.selectedPos?.pos?.let { News.FocusPos(it) }
            } else if (effect is Wish.SelectPoS) {
                when (state.toShow) {
                    MAP -> news = state.selectedPos?.pos?.let { FocusPos(it) }
                    SEARCH -> news = showPosDetails(state)
                }
            }
            // GotoSelectedPosDetails opens details only when a pos is selected. Otherwise no news
            // is sent.
            if (effect is Wish.GotoSelectedPosDetails) {
                news = showPosDetails(state)
            }
            return news
        }

        private fun showPosDetails(state: PrivateState): News? =
            state.selectedPos?.pos?.let { ShowPosDetails(it) }
    }

    companion object {
        /**
         * The initial state is in map mode with no text, filters, points, selection or results.
         */
        internal val emptyState = PrivateState(
            search = "",
            filters = emptyList(),
            toShow = MAP,
            posList = emptyList(),
            selectedPos = null,
            searchResults = emptyList()
        )
    }
}
