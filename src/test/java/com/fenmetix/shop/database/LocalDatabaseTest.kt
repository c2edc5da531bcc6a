/*
 * Runs LocalDatabase on Robolectric's application context through a single sequence. It clears the
 * store, adds and saves shops, looks them up by id, by resource id and by merchant application id,
 * and replaces them. It then adds products per shop, replaces them, stores cards and clears
 * everything. The asserts show the links between the stores: a shop added with a merchant is found
 * by that merchant's application id, and a product added with a shop mapping is found through that
 * shop. Products are also reachable per shop resource id and per application id, and each lookup
 * returns a different set.
 */
package com.fenmetix.shop.database

import com.fenmetix.app.shop.sdk.model.ProductShopMapping
import com.fenmetix.kmm.system.domain.FeratelCardDTO
import com.fenmetix.kmm.system.domain.MerchantDTO
import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ProductState
import com.fenmetix.kmm.system.domain.ShopDTO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {
    @Test
    fun storesFindsReplacesAndClearsShopsProductsAndCards() {
        val db = LocalDatabase(RuntimeEnvironment.getApplication())
        // Starts from an empty store, so the later asserts see only what this test writes.
        db.clearDatabase()
        assertTrue(db.isEmpty)
        val merchant = MerchantDTO(applicationId = 4, webpage = "https://merchant.example")
        val spa = ShopDTO(resourceId = "shop-1", id = 1, name = "Spa", merchant = merchant)
        // Passing the merchant here is what lets findLocalShopByApplicationId(4) find this shop
        // below.
        db.addShop(spa, merchant)
        db.saveShops(listOf(ShopDTO(resourceId = "shop-2", id = 2, name = "Lift"), ShopDTO(resourceId = "shop-3", id = 3, name = "Pool")))
        assertEquals("Spa", db.findShopById(1)?.name)
        assertEquals("Lift", db.findShopByResourceId("shop-2")?.name)
        assertEquals("https://merchant.example", db.findLocalShopByApplicationId(4)?.merchant?.webpage)
        // After this update allShops holds exactly ids 1 and 2. Shop 3, saved above but absent
        // from this list, is gone, and shop 1 carries its new name.
        db.updateShops(listOf(spa.copy(name = "Spa & Sauna"), ShopDTO(resourceId = "shop-2", id = 2, name = "Lift")))
        assertEquals(listOf(1L, 2L), db.allShops.mapNotNull { it.id }.sorted())
        // findId returns a non-null shop, so .name is read without a safe call.
        assertEquals("Spa & Sauna", db.findId(1).name)

        val day = ProductDTO(id = 10, name = "Day pass", price = 2500, state = ProductState.ACTIVE, merchant = merchant, properties = mapOf("zone" to "A"))
        db.addProduct(day, ProductShopMapping(shop = spa, product = day))
        assertEquals("Spa & Sauna", db.findShopByProductId(10)?.name)
        assertEquals(listOf("Day pass"), db.findProductsByShopId(1).map { it.name })
        // Product 11 gets no mapping object, only the shop resource id. Afterwards that resource
        // id finds only Sauna, while application id 4 of the shared merchant finds both products.
        db.updateProducts(listOf(ProductDTO(id = 11, name = "Sauna", state = ProductState.INACTIVE, merchant = merchant)), "shop-1")
        assertEquals(listOf("Sauna"), db.findProductsByShopResourceId("shop-1").map { it.name })
        assertEquals(listOf("Day pass", "Sauna"), db.findProductsByApplicationId(4).map { it.name })
        // localProducts holds exactly one product here, Day pass, with its state and property map
        // kept as they were added.
        val active = db.localProducts.single()
        assertEquals(Triple("Day pass", ProductState.ACTIVE, mapOf("zone" to "A")), Triple(active.name, active.state, active.properties))

        db.updateCards(listOf(FeratelCardDTO("card-1", "Guest card", null)))
        assertEquals(listOf(FeratelCardDTO("card-1", "Guest card", null)), db.localCards)
        // Clearing also removes shops, so the lookup by id 1 returns null afterwards.
        db.clearDatabase()
        assertTrue(db.isEmpty)
        assertNull(db.findShopById(1))
    }
}
