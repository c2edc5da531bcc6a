/*
 * Contract for listing, refreshing and adding Feratel cards, including a card saved for later;
 * results carry success or an error message key.
 */
package com.fenmetix.kmm.apps.component.service

import com.fenmetix.kmm.system.domain.model.FeratelCard

interface FeratelCardService {

    fun getFeratelCards(): List<FeratelCard>

    suspend fun refreshCards()

    suspend fun addCard(number: FeratelCardNumber): Result

    suspend fun addSavedCard(): Result?

    fun saveCardForLater(number: FeratelCardNumber)

    sealed class Result {
        object Success : Result()
        class Error(val messageKey: String) : Result()
    }
}
