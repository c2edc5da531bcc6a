/*
 * Holds one purchase history record as a kotlinx-serializable data class whose fields are all
 * mutable and mostly nullable, and derives the record's earliest transaction time from its
 * transaction list.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.datetime.Clock
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input may omit any of them; firstTransactionTimestamp throws
 * NoSuchElementException when transactions is empty, because minOf needs at least one element.
 */
@Serializable
data class HistoryDTO(
    var productName: String? = null,
    var shopName: String? = null,
    var shopResourceID: String? = null,
    var transactions: MutableList<HistoryTransaction> = arrayListOf(),
    var price: Long? = null,
    var currency: Currency? = null,
    var consumptions: MutableList<Consumption>? = arrayListOf(),
    var type: ProductType? = null,
    var state: TicketState? = null,
    var productImageUrl: String? = null,
    var kioskName: String? = null,
    var timestamp: Long? = null,
    var purchaseProperties: MutableMap<String, String> = mutableMapOf<String, String>(),
    var invoiceLink: String? = null,
    var clientEmail: String? = null,
    var clientPhone: String? = null,
    var purchaseResourceId: String? = null,
    var invoiceNr: String? = null,
    var externalId: String? = null
) {
    // Earliest transaction time; a transaction without a timestamp counts as now.
    fun firstTransactionTimestamp() = transactions.minOf { if (it.timestamp != null) it.timestamp!! else Clock.System.now().toEpochMilliseconds() }
}
