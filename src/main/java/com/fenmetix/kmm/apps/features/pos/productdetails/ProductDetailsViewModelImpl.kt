/*
 * Turns the product-details feature's state into a display model and translates traffic in both
 * directions on top of BaseMviViewModel. UI events become feature wishes through eventToWish. Each
 * new state is rendered by stateToModel, which hands most fields to private extension helpers that
 * build localized text through utils. One-off news becomes live events such as error dialogs,
 * toasts or a confirm dialog. The DialogConfirmed event maps to the wish for entering credit-card
 * details.
 */
package com.fenmetix.kmm.apps.features.pos.productdetails

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.features.pos.applyCopyrightPrefix
import com.fenmetix.kmm.apps.features.pos.format
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.apps.utils.DistanceFormatter
import com.fenmetix.kmm.system.domain.model.Availability
import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.domain.model.TaxedPrice
import com.fenmetix.kmm.system.domain.model.Validity
import com.fenmetix.kmm.system.mvi.feature.BaseMviViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * The base class starts from emptyState, a finished display model, so the UI has something to draw
 * before the feature emits its first state.
 */
class ProductDetailsViewModelImpl(
    productDetails: ProductDetails,
    private val utils: Utils,
    scope: CoroutineScope = MainScope(),
) : BaseMviViewModel<
    ProductDetailsViewModel.Model,
    ProductDetails.State,
    ProductDetailsViewModel.UiEvent,
    ProductDetailsViewModel.LiveEvent,
    ProductDetails.Wish,
    ProductDetails.News,
    >(
    initialState = emptyState,
    feature = productDetails,
    scope = scope,
),
    ProductDetailsViewModel {

    override fun eventToWish(event: ProductDetailsViewModel.UiEvent): ProductDetails.Wish = when (event) {
        ProductDetailsViewModel.UiEvent.ButtonPressed -> ProductDetails.Wish.Proceed
        ProductDetailsViewModel.UiEvent.DialogConfirmed -> ProductDetails.Wish.EnterCreditCardDetails
    }

    /**
     * The discount is applied to the price before formatting, and the same discounted value picks
     * the button caption, so the shown price and the caption stay consistent.
     */
    override fun stateToModel(state: ProductDetails.State) = ProductDetailsViewModel.Model(
        name = state.name,
        images = state.images.map {
            ProductDetailsViewModel.Model.Image(
                url = it.url,
                copyright = it.copyright?.applyCopyrightPrefix(utils),
            )
        },
        posName = state.posName,
        description = state.makeDescriptionString(),
        discount = state.makeDiscount(),
        cancelable = state.makeCancelableString(),
        tax = state.price.makeTaxString(),
        price = state.price?.withDiscount(state.discount)?.value.format(utils),
        posList = state.makeModelPosList(),
        progress = state.progress?.localize(utils),
        buyButtonCaption = when {
            // A logged-out user always sees the login caption, whatever the price.
            state.loggedIn.not() -> Strings.login_view_button
            // For example, a logged-in user whose price is null, or whose discounted value is
            // null, gets the free caption instead of the buy caption.
            state.price?.withDiscount(state.discount)?.value == null -> Strings.product_detail_view_free_button
            else -> Strings.product_detail_view_buy_button
        }.localize(utils),
        // Availability only restricts the button while the user is logged in
        buyButtonEnabled = state.loggedIn.not() || state.availability?.isAvailable != false,
    )

    /**
     * Each point of sale keeps its order. Opening hours are shown only when today(utils) returns a
     * value, prefixed by a localized label and a line break. A null distance leaves distanceMeters
     * null.
     */
    private fun ProductDetails.State.makeModelPosList() = posList
        .map {
            ProductDetailsViewModel.Model.ShortPos(
                name = it.name,
                openingHours = it.openingHours?.today(utils)?.let { today ->
                    HtmlString("${utils.localize(Strings.openingHours_today.value)}<br>$today")
                },
                distanceMeters = it.distance?.let { distance -> DistanceFormatter.formatMeters(distance.meter) },
            )
        }

    private fun ProductDetails.State.makeCancelableString() =
        if (cancelable) Strings.general_yes.localize(utils)
        else Strings.general_no.localize(utils)

    /**
     * A null price gives "-". Otherwise only the tax rate is shown, so a taxRate.percent of 19
     * renders as "19%".
     */
    private fun TaxedPrice?.makeTaxString() = this
        ?.let { "${it.taxRate.percent}%" }
        ?: "-"

    /**
     * Starts from the description, or empty text, and appends the forwardable, validity and
     * availability lines in that fixed order, each joined by <br>. With an empty description, any
     * appended line begins with a leading break.
     */
    private fun ProductDetails.State.makeDescriptionString() = description
        ?.value.orEmpty()
        .appendForwardable(forwardable)
        .appendValidity(validity)
        .appendAvailability(availability)
        .let(::HtmlString)

    private fun String.appendForwardable(forwardable: Boolean) =
        if (!forwardable) {
            "$this<br>${Strings.product_details_not_forwardable.localize(utils)}"
        } else {
            this
        }

    private fun String.appendValidity(validity: Validity?) =
        if (validity != null) {
            // With no start, only the end is shown as a short date. With a start, both ends are
            // shown as a short date-time range.
            val validityText = when (validity.start) {
                null -> "${Strings.product_details_valid_until.localize(utils)}: ${utils.formatToShortDate(validity.end.toEpochMilliseconds())}"
                else -> "${Strings.product_details_validity.localize(utils)}: " +
                    "${utils.formatToShortDateTime(validity.start!!.toEpochMilliseconds())} - ${utils.formatToShortDateTime(validity.end.toEpochMilliseconds())}"
            }
            "$this<br>$validityText"
        } else {
            this
        }

    /**
     * The number shown is total minus amount, so a total of 50 and an amount of 12 display 38.
     */
    private fun String.appendAvailability(availability: Availability?) =
        if (availability != null) {
            "$this<br>" +
                "${Strings.product_details_availability.localize(utils)}: " +
                "${availability.total - availability.amount}"
        } else {
            this
        }

    /**
     * A discount named X with percentage 10 yields the text "<localized label> X: -10%". A null
     * discount yields no discount model.
     */
    private fun ProductDetails.State.makeDiscount() =
        discount?.let { discount ->
            ProductDetailsViewModel.Model.Discount(
                imageUrl = discount.imageUrl,
                text = "${Strings.product_details_discount.localize(utils)} ${discount.name}: -${discount.percentage}%",
            )
        }

    /**
     * Error and Info news carry their own strings, which are localized here.
     * NoPaymentDetailsPresent uses fixed credit-card strings instead.
     */
    override fun newsToLiveEvent(
        news: ProductDetails.News,
        model: ProductDetailsViewModel.Model,
    ): ProductDetailsViewModel.LiveEvent = when (news) {
        is ProductDetails.News.Error -> ProductDetailsViewModel.LiveEvent.ErrorDialog(
            message = news.message.localize(utils),
            title = news.title.localize(utils),
        )
        is ProductDetails.News.Info -> ProductDetailsViewModel.LiveEvent.Toast(news.message.localize(utils))
        ProductDetails.News.NoPaymentDetailsPresent -> ProductDetailsViewModel.LiveEvent.ConfirmDialog(
            message = Strings.product_details_error_enter_credit_card.localize(utils),
            title = Strings.product_details_purchase_error_title.localize(utils),
        )
    }

    companion object {
        /**
         * The buy button starts disabled, and every text field starts empty until the first state
         * is mapped.
         */
        private val emptyState = ProductDetailsViewModel.Model(
            name = "",
            images = emptyList(),
            posName = "",
            description = HtmlString(""),
            discount = null,
            cancelable = "",
            tax = "",
            price = "",
            posList = emptyList(),
            progress = null,
            buyButtonCaption = "",
            buyButtonEnabled = false,
        )
    }
}
