/*
 * Handles an incoming deep link that names a card. It takes the card type and number from the
 * link's query text and then works in a coroutine on the platform's main scope. A logged-in user
 * has the card added at once and sees a confirmation dialog. A logged-out user has the card parked
 * in the card service and is asked whether to register. Other authentication states do nothing.
 */
package com.fenmetix.kmm.apps.component.service

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.component.authentication.Authentication
import com.fenmetix.kmm.apps.features.authentication.AuthenticationController
import com.fenmetix.kmm.apps.platform.Platform
import com.fenmetix.kmm.apps.platform.utils.Utils

import io.github.aakira.napier.Napier

import kotlinx.coroutines.launch

class DeepLinkService(
    private val authentication: Authentication,
    private val cardService: CardServiceImpl,
    private val platform: Platform,
    private val authenticationController: AuthenticationController,
    private val utils: Utils,
) {

    fun dataReceived(deepLink: String) {
        // The check matches "id" anywhere in the link, not only as a parameter name.
        if (deepLink.contains("id")) {
            // The deep link carries the card type and the card id as query parameters
            val id = deepLink.substringAfter("type=").substringBefore("&")
            val number = deepLink.substringAfter("id=").substringBefore("&")
            val woerthersee = FeratelCardNumber(number, id)

            // `addCard` suspends, so the work runs in a coroutine and `dataReceived` returns at
            // once.
            platform.mainScope.launch {
                // Authentication state is read when the coroutine starts, not when the link
                // arrives.
                when (val state = authentication.state) {
                    is Authentication.State.LoggedIn -> {
                        Napier.d("CardId = ${woerthersee.cardResourceId}")
                        Napier.d("CardNumber = ${woerthersee.number}")
                        val result = cardService.addCard(woerthersee)
                        // Any error result is only logged, and the user sees no dialog.
                        if (result == FeratelCardService.Result.Success) {
                            val dialog = Platform.Option("OK", Platform.Option.Type.POSITIVE)
                            val title = Strings.woerthersee_card_added_title.localize(utils)
                            val body = Strings.woerthersee_card_added_body.localize(utils)
                            platform.ask(title, body, listOf(dialog))
                        } else {
                            Napier.e("Card could not be added!")
                        }
                    }
                    Authentication.State.LoggedOut -> {
                        // Keep the card so it can be added once the user has registered
                        cardService.saveCardForLater(woerthersee)
                        val loginOption = Platform.Option(
                            Strings.register_button.localize(utils), Platform.Option.Type.POSITIVE
                        )
                        val noAction = Platform.Option(
                            Strings.no_register_button.localize(utils), Platform.Option.Type.NEGATIVE
                        )
                        val title = Strings.registration_dialog_title.localize(utils)
                        val body = Strings.registration_dialog_body.localize(utils)
                        // Only choosing the register option opens registration; the card stays
                        // parked either way.
                        val selected = platform.ask(title, body, listOf(noAction, loginOption))
                        if (selected == loginOption) {
                            Napier.d("RegistrationView")
                            authenticationController.showRegister()
                        }
                    }
                    else -> Unit
                }
            }
        }
    }
}
