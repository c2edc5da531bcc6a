/*
 * Keeps the list of cards offered by the app and submits card numbers to the backend. The
 * in-memory card list starts from local storage, `refreshCards` replaces it from the app config,
 * and `getFeratelCards` exposes only the complete entries. `addCard` turns backend results into a
 * success or an error carrying a message key or string. One card number can be parked with
 * `saveCardForLater` and submitted later by `addSavedCard`.
 */
package com.fenmetix.kmm.apps.component.service

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.component.repository.localstorage.KmmLocalStorage
import com.fenmetix.kmm.system.domain.FeratelCardDTO
import com.fenmetix.kmm.system.domain.model.FeratelCard
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardRequest
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse

import io.github.aakira.napier.Napier

class CardServiceImpl(
        private val api: Api,
        private val localDatabase: KmmLocalStorage,
) : FeratelCardService {
    /**
     * Pending card number; null when none is parked, overwritten by each `saveCardForLater` call
     * and cleared by `addSavedCard`.
     */
    private var savedFeratelCard: FeratelCardNumber? = null
    /**
     * Any DTO missing its resource id, name or image URL is dropped; for example, three DTOs with
     * one null name yield two cards.
     */
    override fun getFeratelCards(): List<FeratelCard> = currentCards.mapNotNull { dto ->
        FeratelCard(
            resourceId = dto.resourceId ?: return@mapNotNull null,
            name = dto.name ?: return@mapNotNull null,
            imageUrl = dto.imageUrl ?: return@mapNotNull null,
        )
    }

    override suspend fun refreshCards() {
        // Only a successful response changes the cards; on any failure the previous list stays in
        // memory and storage, and the failure is only logged.
        when (val result = api.getAppConfig()) {
            is Api.Result.Success -> {
                Napier.d("Received new cards: ${result.response.feratelCards}")
                // Memory is updated before storage, so `getFeratelCards` sees the new list even
                // while it is being persisted.
                currentCards = result.response.feratelCards
                localDatabase.putUpdateCards(result.response.feratelCards)
            }
            Api.Result.Fail.NoInternet -> {
                Napier.e(Strings.error_no_internet_connection.value)
            }
            Api.Result.Fail.ServiceNotAvailable, is Api.Result.Fail.Unknown -> {
                Napier.e(Strings.error_service_not_available.value)
            }
        }
    }

    override suspend fun addCard(
            number: FeratelCardNumber,
    ): FeratelCardService.Result = when (val result = api.addFeratelCard(
            AddFeratelCardRequest(resourceId = number.cardResourceId, number = number.number)
    )) {
        is Api.Result.Success -> when (result.response.successful) {
            true -> FeratelCardService.Result.Success
            else -> FeratelCardService.Result.Error(result.response.localizedErrorMessageKey ?: AddFeratelCardResponse.ERROR_KEY_UNKNOWN)
        }
        Api.Result.Fail.NoInternet -> FeratelCardService.Result.Error(
                Strings.error_no_internet_connection.value
        )
        Api.Result.Fail.ServiceNotAvailable, is Api.Result.Fail.Unknown -> FeratelCardService.Result.Error(
                Strings.error_service_not_available.value
        )
    }

    override suspend fun addSavedCard(): FeratelCardService.Result? {
        val id = savedFeratelCard
        // Returns null without calling the backend when nothing was parked.
        val result = id?.let { addCard(it) }
        // The parked number is cleared once `addCard` returns, whatever its result, so a failed
        // add is not tried again.
        savedFeratelCard = null
        return result
    }

    override fun saveCardForLater(number: FeratelCardNumber) {
        savedFeratelCard = number
        Napier.d("Card is saved: $number")
    }

    /**
     * Initialised from stored cards, or an empty list when storage holds none.
     */
    private var currentCards: List<FeratelCardDTO> = localDatabase.updateCards ?: emptyList()
}
