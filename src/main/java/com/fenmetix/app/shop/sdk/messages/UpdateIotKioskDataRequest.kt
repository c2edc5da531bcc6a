/*
 * Request carrying a kiosk property map, an optional update strategy and an optional available
 * unit count.
 */
package com.fenmetix.app.shop.sdk.messages

data class UpdateIotKioskDataRequest(
    var iotKioskProperties: Map<String, String> = mutableMapOf(),
    var iotKioskPropertiesUpdateStrategy: PropertyUpdateStrategy? = null,
    var availableUnits: Int? = null
) : Message()
