/*
 * A fixed set of integrations, each pairing a redeemable flag with an optional product type,
 * serialized by constant name.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ExternalIntegration(val redeemable: Boolean, val productType: ProductType?) {
    /**
     * All four constants pass redeemable false, and each supplies a product type even though the
     * parameter is nullable.
     */
    OFGM(false, ProductType.ORDER_AHEAD),
    TelvovexLock(false, ProductType.MULTI_USE),
    TourCms(false, ProductType.ORDER_AHEAD),
    NTree(false, ProductType.ORDER_AHEAD),
}
