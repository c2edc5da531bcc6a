/*
 * Turns a ShowDetails wish into a display-ready ViewModel through a reducer passed to
 * ReducerFeature, which starts from an empty state. The reducer ignores the previous state and
 * builds each field from the wish alone, using the shared Utils to format the expiry date,
 * localize labels and render the QR code.
 */
package com.fenmetix.kmm.apps.features

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.platform.Image
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.system.mvi.feature.ReducerFeature

import io.github.aakira.napier.Napier

class GuestCardDetails(utils: Utils) : ReducerFeature<GuestCardDetails.ShowDetails, GuestCardDetails.ViewModel, Nothing>(
    initialState = ViewModel(
        cardName = "",
        imageUrl = null,
        cardInfo = "",
        qrCode = null
    ),
    reducer = GuestCardDetailsReducer(utils)
) {
    private class GuestCardDetailsReducer(private val utils: Utils) : (ViewModel, ShowDetails) -> ViewModel {

        /**
         * Each call replaces the state wholesale: a null name becomes "", and qrCode stays null
         * when the wish has no payload.
         */
        override fun invoke(state: ViewModel, wish: ShowDetails): ViewModel {
            Napier.d("Received wish $wish")

            return ViewModel(
                cardName = wish.name.orEmpty(),
                imageUrl = wish.imageUrl,
                cardInfo = makeCardInfo(wish),
                qrCode = wish.qrCode?.let { utils.generateQrCode(it) },
            )
        }

        private fun makeCardInfo(wish: ShowDetails): String {

            val expires = wish.validUntil?.let { utils.formatToShortDate(it) }
                ?: ""

            val cardNumberText = Strings.ticket_view_card_number.localize(utils)
            val validUntil = Strings.ticket_view_valid_until.localize(utils)

            // trimMargin strips the indentation up to "|". The result is two lines: the
            // card-number label with the number, then the valid-until label with the date. The
            // date is empty when validUntil is null.
            return """$cardNumberText ${wish.number.orEmpty()}
                |$validUntil $expires
            """.trimMargin()
        }
    }

    data class ViewModel(
        val cardName: String,
        val imageUrl: String?,
        val cardInfo: String,
        val qrCode: Image?

    )

    data class ShowDetails(
        val name: String?,
        val number: String?,
        val qrCode: String?,
        val validUntil:  Long?,
        val imageUrl: String?

    )
}
