package com.fenmetix.kmm.apps.features.pos.posdetails

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.features.pos.applyCopyrightPrefix
import com.fenmetix.kmm.apps.features.pos.format
import com.fenmetix.kmm.apps.features.pos.posdetails.PosDetails.State
import com.fenmetix.kmm.apps.features.pos.posdetails.PosDetailsViewModel.Model
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.apps.utils.DistanceFormatter
import com.fenmetix.kmm.system.domain.model.GeoPosition
import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.domain.model.Product
import com.fenmetix.kmm.system.mvi.feature.BaseMviViewModel
import kotlinx.coroutines.CoroutineScope

class PosDetailsViewModelImpl(
    feature: PosDetails,
    var utils: Utils,
    scope: CoroutineScope,
) : BaseMviViewModel<Model, State, PosDetailsViewModel.UiEvent, Nothing, PosDetailsFeature.Wish, PosDetailsFeature.ShowProductDetails>(emptyState, feature, scope), PosDetailsViewModel {

    /**
     * Localized once at construction and then reused by every truncate call.
     */
    private val suffixText = Strings.long_text_continue.localize(utils)

    override fun eventToWish(event: PosDetailsViewModel.UiEvent): PosDetailsFeature.Wish =
        when (event) {
            // Tapping the description only flips truncation; the next state then reaches
            // stateToModel, which shows the full or shortened text.
            PosDetailsViewModel.UiEvent.DescriptionPressed -> PosDetailsFeature.Wish.ToggleDescriptionTruncation
            is PosDetailsViewModel.UiEvent.ProductPressed -> PosDetailsFeature.Wish.ShowProductDetails(domainId(event.id))
        }

    override fun stateToModel(state: State): Model {
        val images = state.images.map {
            Model.Image(
                url = it.url,
                copyright = it.copyright?.applyCopyrightPrefix(utils)
            )
        }
        // Truncates only when isTruncateNecessary holds, trims trailing whitespace in both cases,
        // and falls back to an empty HtmlString when the state has no description.
        val description = state.description
            ?.let { desc ->
                if (state.isTruncateNecessary()) {
                    desc.truncate(state.getTruncationMaxChars())
                } else
                    desc
            }
            ?.removeTrailingWhitespace()
            ?: HtmlString("")

        // Event POS entries get their own caption key; both branches go through utils.localize.
        val openingHoursString = if (state.isEvent) {
            utils.localize(Strings.pos_detail_view_event_opening_hours.value)
        } else {
            utils.localize(Strings.pos_detail_view_opening_hours.value)
        }
        // Stays null when the state has no opening hours, so the model can tell "none" apart from
        // an empty text.
        val openingHours = state.openingHours
            ?.toHtmlString(utils, isEvent = state.isEvent)
            ?.removeTrailingWhitespace()

        return Model(
            name = state.name.orEmpty(),
            images = images,
            description = description,
            openingHoursCaption = openingHoursString,
            openingHours = openingHours,
            distanceMeters = state.distance?.let { DistanceFormatter.formatMeters(it.meter) },
            distanceMinutes = state.distance?.minutes?.let { "$it min" },
            phoneNumber = state.phoneNumber,
            navigationTarget = state.navigationTarget,
            productsList = state.productsList?.map { product ->
                // Only order-ahead products carry an availability; all others count as available
                val isProductAvailable = (product as? Product.OrderAhead)?.availability?.isAvailable ?: true
                // Every row uses the POS icon URL; the price slot holds either the discounted
                // price or the localized not-available text, and the flag is passed along
                // separately.
                Model.Product(
                    modelId(product.id),
                    product.name,
                    state.iconUrl.orEmpty(),
                    if (isProductAvailable)
                        product.price?.withDiscount(product.discount)?.value.format(utils)
                    else
                        Strings.posdetail_view_prod_not_available.localize(utils),
                    isProductAvailable
                )
            },
            productListError = state.productListError,
            url = state.url,
        )
    }

    /**
     * False when the feature disabled truncation or the description is null; otherwise the
     * HtmlString decides against the current limit.
     */
    private fun State.isTruncateNecessary(): Boolean =
        truncateDescription && (description?.isTruncationNecessary(getTruncationMaxChars())?: false)

    /**
     * A non-empty product list lowers the limit to 200 characters; a null or empty list allows
     * 400.
     */
    private fun State.getTruncationMaxChars() = if (!productsList.isNullOrEmpty()) {
        200
    } else {
        400
    }

    /**
     * Builds the first maxChars via substring, then " ...", then suffixText in a span coloured
     * utils.colors.primary.
     */
    private fun HtmlString.truncate(
        maxChars: Int
    ): HtmlString =
        substring(maxChars) + HtmlString(" ...") + HtmlString.span(utils.colors.primary, suffixText)

    /**
     * The two id types share a value, so mapping either way only rewraps it.
     */
    private fun modelId(id: Product.Id) = Model.Product.Id(id.value)
    private fun domainId(id: Model.Product.Id) = Product.Id(id.value)

    companion object {
        // Arguments are positional, so their order must match Model's constructor;
        // navigationTarget here is GeoPosition(0.0, 0.0) and the product list is empty rather than
        // null.
        internal val emptyState = Model(
            "",
            emptyList(),
            HtmlString(""),
            "",
            null,
            null,
            null,
            null,
            GeoPosition(0.0, 0.0),
            emptyList(),
            null,
            null
        )
    }
}
