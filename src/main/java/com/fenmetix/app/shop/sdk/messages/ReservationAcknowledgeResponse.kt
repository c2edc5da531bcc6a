/*
 * A message whose successful flag reports the acknowledgement and defaults to false.
 */
package com.fenmetix.app.shop.sdk.messages

class ReservationAcknowledgeResponse(
    var successful: Boolean = false
) : Message()
