/*
 * Persists the app's session and catalogue data through NativeStorage: each property getter reads
 * its key and decodes JSON, and each put encodes the value and overwrites the key. The private
 * read and write helpers are the only paths to storage, so every key shares one Json setup and one
 * failure rule. A missing key, or a value that fails to decode, yields null, and some getters
 * replace that with an empty default.
 */
package com.fenmetix.kmm.apps.component.repository.localstorage

import com.fenmetix.kmm.apps.component.authentication.model.LoggedInUser
import com.fenmetix.kmm.apps.platform.NativeStorage
import com.fenmetix.kmm.apps.platform.nativeconfig.NativeConfig
import com.fenmetix.kmm.system.domain.FeratelCardDTO
import com.fenmetix.kmm.system.domain.UserDataDTO
import com.fenmetix.kmm.system.domain.model.Feedback
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product
import io.github.aakira.napier.Napier
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * LocalStorage on the platform's string key/value store: each value is kept as JSON under its own
 * key. A value that is missing or no longer decodes reads as absent.
 */
class KmmLocalStorage(private val nativeStorage: NativeStorage) : LocalStorage {

    /**
     * Stored JSON that still carries fields the classes no longer have decodes anyway instead of
     * failing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A missing key returns null without logging; only a stored value that fails to decode is
     * logged.
     */
    private inline fun <reified T> read(key: String): T? = nativeStorage.get(key)?.let {
        try {
            json.decodeFromString<T>(it)
        } catch (e: Exception) {
            Napier.e("Could not read $key from local storage", e)
            null
        }
    }

    private inline fun <reified T> write(key: String, value: T) {
        nativeStorage.put(key, json.encodeToString(value))
    }

    override val loginData: LoggedInUser?
        get() = read(KEY_LOGIN_DATA)

    /**
     * Passing null stores the JSON text null, which reads back as no user.
     */
    override fun put(value: LoggedInUser?) = write(KEY_LOGIN_DATA, value)

    override val userData: UserDataDTO?
        get() = read(KEY_USER_DATA)

    override fun put(value: UserDataDTO) = write(KEY_USER_DATA, value)

    /**
     * Unlike products, an absent or unreadable list reads as empty rather than null.
     */
    override val pointOfServices: List<PointOfService>
        get() = read(KEY_POINT_OF_SERVICES) ?: emptyList()

    override fun putPointOfServices(value: List<PointOfService>) = write(KEY_POINT_OF_SERVICES, value)

    override val products: List<Product>?
        get() = read(KEY_PRODUCTS)

    override fun putProducts(value: List<Product>) = write(KEY_PRODUCTS, value)

    override val map: PosToProductsMap
        get() = read(KEY_POS_TO_PRODUCTS) ?: PosToProductsMap(emptyMap())

    override fun putMap(value: PosToProductsMap) = write(KEY_POS_TO_PRODUCTS, value)

    override val nativeConfig: NativeConfig?
        get() = read(KEY_NATIVE_CONFIG)

    override fun put(value: NativeConfig) = write(KEY_NATIVE_CONFIG, value)

    override val updateCards: List<FeratelCardDTO>?
        get() = read(KEY_UPDATE_CARDS)

    override fun putUpdateCards(value: List<FeratelCardDTO>) = write(KEY_UPDATE_CARDS, value)

    override val feedback: Feedback?
        get() = read(KEY_FEEDBACK)

    override fun put(value: Feedback) = write(KEY_FEEDBACK, value)

    /**
     * Renaming a key leaves the data written under the old name unread.
     */
    private companion object {
        const val KEY_LOGIN_DATA = "kmm_login_data"
        const val KEY_USER_DATA = "kmm_user_data"
        const val KEY_POINT_OF_SERVICES = "kmm_point_of_services"
        const val KEY_PRODUCTS = "kmm_products"
        const val KEY_POS_TO_PRODUCTS = "kmm_pos_to_products"
        const val KEY_NATIVE_CONFIG = "kmm_native_config"
        const val KEY_UPDATE_CARDS = "kmm_update_cards"
        const val KEY_FEEDBACK = "kmm_feedback"
    }
}
