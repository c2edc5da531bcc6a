/*
 * Holds compile-time string constants for backend messaging: a common prefix, names of header and
 * key fields, and endpoint path segments. Since they are const vals in an object, each use site
 * gets the literal inlined.
 */
package com.fenmetix.kmm.system.messages.backend

object AppPathConfig {
    /**
     * Starts with a slash and has none at its end, so joining it with any path below, each also
     * starting with a slash, gives exactly one separator.
     */
    const val PREFIX = "/internal/v2"
    const val MOBILE_API_KEY = "mobileApiKey"
    /**
     * Standard HTTP header name for sending credentials.
     */
    const val AUTHENTICATION_HEADER = "Authorization"
    const val DEVICE_HEADER = "DeviceId"
    const val APP_VERSION = "AppVersion"

    const val UPDATE_DEVICE = "/updateDevice"
    const val LOGOUT = "/logout"
    const val ADD_FERATEL_CARD = "/addFeratelCard"
    const val GET_APP_CONFIG = "/getAppConfig"
    const val GET_KIOSK_USER_DATA = "/getKioskUserData"
    const val UPDATE_USER_DATA = "/updateUserData"
    const val UNSUBSCRIBE = "/unsubscribe"
    const val GET_SHOPS = "/getShops"
    const val GET_PRODUCTS = "/getProducts"
    const val BUY_PRODUCT = "/buyProduct"
    const val PREPARE_BUY_PRODUCT = "/prepareBuyProduct"
    const val GET_HISTORY = "/getHistory"
    const val GET_FORWARDED_TICKETS = "/getForwardedTickets"
    const val FORWARD_TICKET = "/forwardTicket"
    const val CONFIRM_FORWARDED_TICKET = "/confirmForwardedTicket"
    const val CANCEL_FORWARDING = "/cancelForwarding"
    const val GET_TICKET = "/getTicket"
    const val GET_TELVOVEX_CONFIG = "/getTelvovexConfig"
    const val UPDATE_AREA_COUNT = "/updateAreaCount"
    const val CANCEL_ENTITLEMENT = "/cancelEntitlement"
    const val appFeedback = "/appFeedback"
    const val CHECK_CLOUD_ENTITLEMENTS = "/checkCloudEntitlements"

    // MOBILE TERMINAL
    const val GET_MOBILE_TERMINAL = "/getMobileTerminals"
    const val SELECT_MOBILE_TERMINAL = "/selectMobileTerminal"
}
