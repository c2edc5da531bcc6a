/*
 * Holds the data returned for one IoT kiosk. Every field has a default, so an empty response has
 * kiosk type UNDEFINED and no ids.
 */
package com.fenmetix.app.shop.sdk.messages

import com.fenmetix.kmm.system.domain.ProductDTO

data class GetIotKioskDataResponse(
    var applicationId: Long? = null,
    var serviceIds: List<Long> = listOf(),
    var iotKioskType: IotKioskType = IotKioskType.UNDEFINED,
    var communicationAddress: String? = null,
    var mainProduct: ProductDTO? = null,
    var shopId: Long? = null
)
