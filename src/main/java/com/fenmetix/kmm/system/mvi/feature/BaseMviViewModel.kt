/*
 * Bridges a Feature to the UI: feature states are mapped by stateToModel into the inherited model
 * flow, feature news is mapped by newsToLiveEvent into one-off live events, and UI events are
 * mapped by eventToWish and handed to the feature. Both collections are launched in init on the
 * given scope and run until that scope is cancelled.
 */
package com.fenmetix.kmm.system.mvi.feature

import com.fenmetix.kmm.system.mvi.Cancelable
import com.fenmetix.kmm.system.mvi.collect
import com.fenmetix.kmm.system.utils.LoggingExceptionHandler
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

@OptIn(InternalMviApi::class)
abstract class BaseMviViewModel<Model : Any, State : Any, UiEvent : Any, LiveEvent : Any, Wish : Any,
    News : Any>(
    initialState: Model,
    private val feature: Feature<Wish, State, News>,
    scope: CoroutineScope,
) : BaseStore<Model>(initialState), MviViewModel<UiEvent, Model, LiveEvent> {
    /**
     * Has no replay or buffer, so emit waits for current subscribers, and live events sent while
     * nobody collects are lost.
     */
    private val mutableLiveEvents = MutableSharedFlow<LiveEvent>()

    override val singleLiveEvents: SharedFlow<LiveEvent>
        get() = mutableLiveEvents

    init {
        scope.launch(LoggingExceptionHandler()) {
            feature.state.collect(::publishModel)
        }

        scope.launch(LoggingExceptionHandler()) {
            feature.news.collect { news ->
                Napier.d("Received news")
                val modelEvent: LiveEvent? = newsToLiveEvent(news, _state.value)
                modelEvent?.let {
                    mutableLiveEvents.emit(it)
                }
            }
        }
    }

    /**
     * Pushes the feature's current state into the model at once instead of waiting for the
     * collector.
     */
    fun synchronizeState() {
        publishModel(feature.state.value)
    }

    private fun publishModel(state: State) {
        Napier.d("publishModel")
        val model = stateToModel(state)
        Napier.d("publishModel after state to model")
        _state.value = model
    }

    open fun newsToLiveEvent(news: News, model: Model): LiveEvent? {
        return null
    }


    override fun singleLiveEvents(
        onEach: (LiveEvent) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancelable = singleLiveEvents.collect(onEach, onCompletion)

    override fun dispatch(event: UiEvent) {
        // A null wish means the event is ignored.
        val eventWish: Wish? = eventToWish(event)
        eventWish?.let(feature::accept)
    }

    abstract fun eventToWish(event: UiEvent): Wish?

    abstract fun stateToModel(state: State): Model
}
