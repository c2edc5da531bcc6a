/*
 * Loads points of service and their products as flows that first emit what the repository already
 * holds, then call the backend and emit either a failure or the freshly mapped list. Successful
 * responses are converted from DTOs to domain models, stored through the repository and then
 * emitted. Shops with missing required fields are logged and dropped, and the remaining shops are
 * spread apart so that no two share a map position. Product groups are flattened into their
 * members, which take the group's name and purchase limits, and each product becomes OrderAhead or
 * Rented by its type.
 */
package com.fenmetix.kmm.apps.component.service.pos

import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.component.repository.PosRepository
import com.fenmetix.kmm.apps.platform.getSystemLanguage
import com.fenmetix.kmm.system.domain.AddressDTO
import com.fenmetix.kmm.system.domain.ImageDTO
import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ProductType
import com.fenmetix.kmm.system.domain.ShopDTO
import com.fenmetix.kmm.system.domain.model.Address
import com.fenmetix.kmm.system.domain.model.Availability
import com.fenmetix.kmm.system.domain.model.Discount
import com.fenmetix.kmm.system.domain.model.GeoPosition
import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.domain.model.ImageResource
import com.fenmetix.kmm.system.domain.model.OpeningHours
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product
import com.fenmetix.kmm.system.domain.model.TaxedPrice
import com.fenmetix.kmm.system.domain.model.Validity
import com.fenmetix.kmm.system.messages.backend.GetProductsRequest
import com.fenmetix.kmm.system.messages.backend.GetShopsRequest
import com.fenmetix.kmm.system.messages.backend.GetShopsResponse
import com.fenmetix.kmm.system.utils.DateFormatter
import io.github.aakira.napier.Napier
import kotlin.random.Random
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Holds no state of its own beyond the three collaborators. Each flow is cold, so every collection
 * repeats both the repository read and the network call.
 */
internal class KmmPosService(
    private val posRepository: PosRepository,
    private val api: Api,
    private val dateFormatter: DateFormatter
) : PosService {

    /**
     * A collector normally sees two values: the cached products first, then either a failure or
     * the new list. On failure the repository is not written, so the cached emission remains the
     * latest data.
     */
    override fun getProducts(pos: PointOfService) = flow {
        emit(DataResult.Success(posRepository.findProducts(pos.id)))
        // Unknown is reported the same way as ServiceNotAvailable, so its details are not passed
        // on to collectors.
        when (val result = api.getProducts(GetProductsRequest(shopResourceId = pos.id.value, preferredLanguage = getSystemLanguage()))) {
            Api.Result.Fail.NoInternet -> {
                emit(DataResult.Fail.NoInternet)
            }
            is Api.Result.Fail.Unknown,
            Api.Result.Fail.ServiceNotAvailable -> {
                emit(DataResult.Fail.ServiceNotAvailable)
            }
            is Api.Result.Success -> {
                // A null product list from the server becomes an empty list, which is still stored
                // and emitted as a success.
                val products = result.response.products?.toFlatProductList() ?: listOf()
                posRepository.updateProductsForPos(pos.id, products)
                emit(DataResult.Success(products))
            }
        }
    }

    /**
     * Follows the same cache-first, then network pattern as getProducts. Only the Success branch
     * writes to the repository.
     */
    override fun findAll(): Flow<DataResult<List<PointOfService>>> = flow {
        emit(DataResult.Success(posRepository.findAllPos()))
        when (val apiResult = api.getShops(GetShopsRequest(preferredLanguage = getSystemLanguage()))) {
            Api.Result.Fail.NoInternet -> {
                emit(DataResult.Fail.NoInternet)
            }
            is Api.Result.Fail.Unknown,
            Api.Result.Fail.ServiceNotAvailable -> {
                emit(DataResult.Fail.ServiceNotAvailable)
            }
            is Api.Result.Success -> {
                // toPos throws on a missing required field. Such a shop is logged and skipped, so
                // the remaining shops are still stored.
                val list = apiResult.posList()
                    .addMinimumLocationVariation()
                // The stored list already carries the shifted positions, so later cached reads
                // show the same layout as this emission.
                posRepository.updateAllPos(list)
                emit(DataResult.Success(list))
            }
        }
    }

    /**
     * Reads only stored shops and makes no network call, so the result reflects whatever findAll
     * last stored. Duplicate categories across shops collapse through the Set.
     */
    override suspend fun findAllCategories(): Set<PointOfService.Category> {
        return posRepository.findAllPos()
            .flatMap { it.categories }
            .toSet()
    }

    /**
     * Only RuntimeException is caught, which covers every throw in toPos. A null shops list gives
     * an empty result.
     */
    private fun Api.Result.Success<GetShopsResponse>.posList(): List<PointOfService> {
        return response.shops.orEmpty().mapNotNull { shop ->
            try {
                shop.toPos()
            } catch (e: RuntimeException) {
                Napier.e("ShopDTO to PointOfService Failed: $e")
                null
            }
        }
    }

    /**
     * This fixes an issue where many points in the map overlap because they are all at the same
     * location.
     */
    private fun List<PointOfService>.addMinimumLocationVariation(): List<PointOfService> {
        // The fixed seed gives the same offsets on every call for the same shop order, so markers
        // do not jump between refreshes.
        val random = Random(4352345)
        val list = mutableListOf<PointOfService>()
        this.forEach { pos ->
            var pointOfService = pos.copy()
            var position = pointOfService.address.position
            // Each shop is checked only against shops already placed, using a tolerance of
            // 0.00008. Every step moves from the current position, not the original one. A step
            // shifts each coordinate by 0.000025 to 0.00005, so several steps may be needed to
            // clear the tolerance.
            while (list.any { it.address.position.isOnSameLocation(position, 0.00008) }) {
                position = getNewRandomPosition(position, random)
            }
            pointOfService = pointOfService.copy(address = pointOfService.address.copy(position = position))
            list.add(pointOfService)
        }
        return list
    }

    private fun getNewRandomPosition(
        position: GeoPosition,
        random: Random
    ) = GeoPosition(
        position.latitude + random.randomLocationOffset(),
        position.longitude + random.randomLocationOffset()
    )

    private fun Random.randomLocationOffset(): Double {
        // nextDouble(0.5, 1.0) times 0.00005 gives a magnitude in [0.000025, 0.00005), and the
        // sign is chosen at random. For example, 0.8 gives 0.00004, or -0.00004 when nextBoolean
        // is true.
        return nextDouble(0.5, 1.0) * 0.00005 * (if (nextBoolean()) -1.0 else 1.0)
    }

    /**
     * A group with members is replaced by its members, each converted with that group as groupDto.
     * In nested groups, members take the innermost group. An empty group reaches
     * toProductPosHolder, which throws; the throw is caught and logged here, so the group is
     * dropped.
     */
    private fun List<ProductDTO>.toFlatProductList(groupDto: ProductDTO? = null): List<Product> {
        val productList = mutableListOf<Product>()
        this.forEach { dto ->
            if (dto.productType == ProductType.PRODUCT_GROUP && dto.groupProducts.isNotEmpty()) {
                productList.addAll(dto.groupProducts.toFlatProductList(dto))
            } else {
                try {
                    productList.add(dto.toProductPosHolder(groupDto))
                } catch (e: RuntimeException) {
                    Napier.e("ProductDTO (${dto.name}) to Product Failed: $e")
                }
            }
        }
        return productList
    }

    /**
     * A product with no type is treated as order-ahead.
     */
    private fun ProductDTO.toProductPosHolder(groupDto: ProductDTO? = null) = when (productType) {
        null ->
            makeOrderAhead(this, groupDto)
        ProductType.MULTI_USE,
        ProductType.ORDER_AHEAD,
        ProductType.METERED ->
            makeOrderAhead(this, groupDto)
        ProductType.CHECK_IN_CHECK_OUT ->
            makeRented(this, groupDto)
        ProductType.PRODUCT_GROUP ->
            throw RuntimeException("Trying to convert product group to product")
    }

    /**
     * Required inputs are resourceId, name, an address with parseable coordinates, iconUrl, and a
     * name and imageRef for every category. Any missing input throws a RuntimeException, which
     * posList catches.
     */
    private fun ShopDTO.toPos(): PointOfService {
        val resourceId = resourceId ?: throw RuntimeException("Resource ID not set for shop $this")
        val id = PointOfService.Id(resourceId)
        val name = name ?: throw RuntimeException("Name not set for shop $this")
        // A non-empty images list wins over imageUrl, even if all its URLs are blank, which yields
        // no images. A blank imageUrl also yields no images.
        val shopImages = when {
            images.isNotEmpty() -> {
                images.toImageResources()
            }
            imageUrl != null -> {
                when {
                    imageUrl.isNullOrBlank() -> emptyList()
                    else -> listOf(ImageResource(url = imageUrl!!, copyright = null))
                }
            }
            else -> emptyList()
        }
        val description: String? = description
        val htmlDescription: HtmlString? = description?.let { HtmlString(it) }
        val openingHours: OpeningHours? = getOpeningHours()
        val address = address?.toDomainAddress() ?: throw RuntimeException("Shop has no address: $this")
        // Blank phone numbers, like blank URLs below, are stored as null rather than as empty
        // text.
        val phone: String? = this.getPhoneNumber()?.ifBlank { null }
        val iconUrl = iconUrl ?: throw RuntimeException("iconUrl not set for shop $this")
        val url: String? = url?.ifBlank { null }
        val shopCategories = categories
            .map { dto ->
                PointOfService.Category(
                    id = dto.id,
                    name = dto.name ?: throw RuntimeException("Category without name for shop $this"),
                    imageUrl = dto.imageRef ?: throw RuntimeException("Category without imageRef for shop $this"),
                    order = dto.order
                )
            }
            .toSet()
        return PointOfService(
            id = id,
            name = name,
            images = shopImages,
            description = htmlDescription,
            openingHours = openingHours,
            address = address,
            phoneNumber = phone,
            iconUrl = iconUrl,
            url = url,
            categories = shopCategories,
            isEvent = event
        )
    }

    /**
     * Entries with a null or blank URL are skipped, so the !! after the filter cannot fail.
     */
    private fun List<ImageDTO>.toImageResources(): List<ImageResource> {
        return this
            .filter { it.url.isNullOrBlank().not() }
            .map { ImageResource(it.url!!, it.copyright) }
    }

    private fun ShopDTO.getPhoneNumber(): String? {
        return this.phoneNumber
    }

    private fun AddressDTO.toDomainAddress(): Address? {
        // Both coordinates must parse as Double. "48.2" parses, while "" or "abc" returns null for
        // the whole address.
        return geoLat?.toDoubleOrNull()?.let { lat ->
            geoLong?.toDoubleOrNull()?.let { long ->
                Address(
                    position = GeoPosition(lat, long),
                    street = street,
                    city = city,
                    state = state,
                    country = country,
                    postalCode = postalCode
                )
            }
        }
    }

    private fun ShopDTO.getOpeningHours(): OpeningHours? {
        // An empty opening-hours model is turned into null, so callers only need to check for
        // null.
        return openingHours?.toModel()?.takeUnless { it.isEmpty() }
    }

    private fun makeProductId(dto: ProductDTO): Product.Id {
        val resourceId = dto.resourceId ?: throw RuntimeException("Resource ID not set for product $dto")
        return Product.Id(resourceId)
    }

    private fun makeName(dto: ProductDTO, groupDto: ProductDTO?): String {
        // With a group, the group's name is appended, so "Adult" in group "Day Pass" becomes
        // "Adult (Day Pass)". Without a group name, dto.name is required.
        return groupDto?.name?.let { "${dto.name} ($it)" } ?: dto.name ?: throw RuntimeException("Name not set for product $dto")
    }

    private fun makeValidity(dto: ProductDTO): Validity? {
        return with(dto) {
            // A validity exists only when an end time is set; the start may be absent.
            serviceEndAbsolute?.let { endMillis ->
                val startInstant = serviceStartAbsolute?.let { Instant.fromEpochMilliseconds(it) }
                val endInstant = Instant.fromEpochMilliseconds(endMillis)
                Validity(start = startInstant, end = endInstant)
            }
        }
    }

    private fun makeFixedPrice(dto: ProductDTO): TaxedPrice.Fixed? {
        with(dto) {
            // A price of null or 0 means no price at all. Currency and tax are required only when
            // a price is present.
            return if (price != null && price != 0L) {
                TaxedPrice.Fixed(
                    centAmount = price!!,
                    currency = currency ?: throw RuntimeException("currency not set for product $this"),
                    taxPercent = tax?.precent ?: throw RuntimeException("tax not set for product $this")
                )
            } else {
                null
            }
        }
    }

    private fun makeVariablePrice(dto: ProductDTO): TaxedPrice.Variable? {
        with(dto) {
            // Same rules as makeFixedPrice, but the amount is read as a price per day.
            return if (price != null && price != 0L) {
                TaxedPrice.Variable(
                    centAmountPerDay = price!!,
                    currency = currency ?: throw RuntimeException("currency not set for product $this"),
                    taxPercent = tax?.precent ?: throw RuntimeException("tax not set for product $this")
                )
            } else {
                null
            }
        }
    }

    private fun makeCancelable(dto: ProductDTO): Boolean {
        // Compared with the clock at mapping time, so a stored value stays true after the deadline
        // passes until the next mapping.
        return dto.cancelableUntil?.let {
            Instant.fromEpochMilliseconds(it) > Clock.System.now()
        } ?: false
    }

    private fun makeForwardable(dto: ProductDTO): Boolean {
        return dto.forwardable ?: false
    }

    private fun makeShortPos(dto: ProductDTO): List<Product.ShortPos> {
        with(dto) {
            // Redeem locations missing an id, name, address or parseable coordinates are skipped
            // silently rather than failing the product.
            return whereToRedeem.mapNotNull {
                val resId = it.resourceId
                val name = it.name
                val addressDto = it.address
                if (resId == null || name == null || addressDto == null) {
                    null
                } else {
                    val address = addressDto.toDomainAddress()
                    address?.let { address ->
                        Product.ShortPos(
                            id = PointOfService.Id(resId),
                            name = name,
                            openingHours = it.openingHoursObject?.toModel(),
                            address = address
                        )
                    }
                }
            }
        }
    }

    private fun makeAvailablity(dto: ProductDTO, groupDto: ProductDTO?): Availability? {
        // When a group is given and its values are set, the group's restriction flag and counts
        // override the member's. A null group value falls back to the member's value.
        return if (groupDto?.isPurchaseRestricted ?: dto.isPurchaseRestricted) {
            Availability(
                purchaseCount = groupDto?.purchaseCount ?: dto.purchaseCount,
                purchaseAvailability = groupDto?.purchaseAvailability ?: dto.purchaseAvailability
            )
        } else {
            null
        }
    }

    /**
     * Order-ahead products carry a fixed price, validity and availability. A discount requires
     * both a percentage and a name.
     */
    private fun makeOrderAhead(dto: ProductDTO, groupDto: ProductDTO?): Product.OrderAhead {
        with(dto) {
            return Product.OrderAhead(
                id = makeProductId(dto),
                name = makeName(dto, groupDto),
                posList = makeShortPos(dto),
                description = description?.let { HtmlString(it) },
                images = images.toImageResources(),
                cancelable = makeCancelable(dto),
                forwardable = makeForwardable(dto),
                price = makeFixedPrice(dto),
                discount = discount?.let { discountDto ->
                    Discount(
                        percentage = discountDto.percentage ?: throw RuntimeException("percentage not set for discount $dto"),
                        name = discountDto.name ?: throw RuntimeException("name not set for discount $dto"),
                        imageUrl = discountDto.imageUrl
                    )
                },
                validity = makeValidity(dto),
                availability = makeAvailablity(dto, groupDto)
            )
        }
    }

    /**
     * Rented products use a per-day price and carry no validity or availability, unlike
     * makeOrderAhead.
     */
    private fun makeRented(dto: ProductDTO, groupDto: ProductDTO?): Product.Rented {
        with(dto) {
            return Product.Rented(
                id = makeProductId(dto),
                name = makeName(dto, groupDto),
                posList = makeShortPos(dto),
                description = description?.let { HtmlString(it) },
                images = images.toImageResources(),
                cancelable = makeCancelable(dto),
                forwardable = makeForwardable(dto),
                price = makeVariablePrice(dto),
                discount = discount?.let { discountDto ->
                    Discount(
                        percentage = discountDto.percentage ?: throw RuntimeException("percentage not set for discount $dto"),
                        name = discountDto.name ?: throw RuntimeException("name not set for discount $dto"),
                        imageUrl = discountDto.imageUrl
                    )
                }
            )
        }
    }
}
