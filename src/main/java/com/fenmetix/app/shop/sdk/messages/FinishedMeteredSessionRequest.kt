/*
 * Request reporting a finished metered session: its resource id, overall price, consumption
 * amounts per metered unit and string properties, defaulting to null or empty.
 */
package com.fenmetix.app.shop.sdk.messages

import com.fenmetix.kmm.system.domain.MeteredUnit

data class FinishedMeteredSessionRequest (var sessionResourceId: String? = null,
                                          var priceOverall: Long? = null,
                                          var consumptions : Map<MeteredUnit , Long> = mutableMapOf(),
                                          var sessionProperties : Map<String , String> = mutableMapOf()) : Message()
