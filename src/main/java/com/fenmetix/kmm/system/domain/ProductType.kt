/*
 * Product kinds, each with flags that are worked out by comparing against specific constants.
 */
package com.fenmetix.kmm.system.domain

enum class ProductType {
    ORDER_AHEAD, MULTI_USE, CHECK_IN_CHECK_OUT, METERED, PRODUCT_GROUP;

    fun key(): String {
        return name
    }

    val ticketConsumable: Boolean
        get() = this === ORDER_AHEAD

    /**
     * METERED and PRODUCT_GROUP are the only kinds without payment support.
     */
    val paymentSupported: Boolean
        get() = this === ORDER_AHEAD || this === MULTI_USE || this === CHECK_IN_CHECK_OUT

    /**
     * METERED and PRODUCT_GROUP are the only kinds hidden from product views.
     */
    val availableInProductView: Boolean
        get() = this !== METERED && this !== PRODUCT_GROUP
}
