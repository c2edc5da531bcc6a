/*
 * Reacts to the login store: a main-scope coroutine collects its state, and each LoggedIn value
 * runs a login routine that syncs native payment methods, updates the language and tries to add a
 * saved card, showing a dialog when one is added. initialize is a separate entry point that
 * updates the language for a user who is already logged in and refreshes cards.
 */
package com.fenmetix.kmm.apps.configuration

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.component.authentication.Authentication
import com.fenmetix.kmm.apps.component.service.CardServiceImpl
import com.fenmetix.kmm.apps.component.service.FeratelCardService
import com.fenmetix.kmm.apps.platform.NativePayment
import com.fenmetix.kmm.apps.platform.Platform
import com.fenmetix.kmm.apps.platform.nativeconfig.NativeConfigService
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.apps.utils.isLoggedIn
import com.fenmetix.kmm.system.mvi.Store

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ClientController(
        private val platform: Platform,
        private val loginStore: Store<Authentication.State>,
        private val nativePayment: NativePayment,
        private val nativeConfigService: NativeConfigService,
        private val cardService: CardServiceImpl,
        private val utils: Utils
) {

    /**
     * Launched during construction, so the store must be ready when the controller is built.
     * collect handles one state at a time, so a later state waits until onLogin returns, and every
     * LoggedIn emission runs onLogin again.
     */
    init {
        platform.mainScope.launch {
            loginStore.state.collect { state ->
                when (state) {
                    Authentication.State.LoggedOut -> Unit
                    is Authentication.State.LoggedIn -> onLogin()
                }
            }
        }
    }

    private suspend fun onLogin() {
        nativePayment.syncEnteredPaymentMethods()
        nativeConfigService.updateLanguage(true)
        // addSavedCard yields Success, an Error, or null when there is no card to add; only
        // Success reaches the user, and the other two cases are only logged.
        when (val addedCard = cardService.addSavedCard()) {
            FeratelCardService.Result.Success -> {
                val option = Platform.Option("ok", Platform.Option.Type.POSITIVE)
                val title =
                        Strings.woerthersee_card_added_title.localize(utils)
                val body =
                        Strings.woerthersee_card_added_body.localize(utils)
                val options = listOf(option)
                platform.ask(title, body, options)
            }
            is FeratelCardService.Result.Error -> {
                Napier.e("Error adding card.")
            }
            null -> {
                Napier.d("There is no Card to add")
            }
        }
    }

    fun initialize() {
        if (loginStore.isLoggedIn()) nativeConfigService.updateLanguage()
        // Card refresh runs whether or not the user is logged in. It runs in its own coroutine, so
        // initialize returns at once.
        platform.mainScope.launch {
            cardService.refreshCards()
        }
    }
}
