/*
 * Holds every backend endpoint URL, derived once from a base URL, plus the API key and app version
 * that HttpCalls adds as headers to each request.
 */
package com.fenmetix.kmm.apps.component.backend

/**
 * baseUrl is only a constructor parameter and is not kept. For a baseUrl of B, getShopsUrl becomes
 * B/internal/v2/getShops. A trailing slash on B yields a double slash before internal.
 */
class ApiConfig(val mobileApiKey: String, baseUrl: String, val appVersion: String) {
    /**
     * Every endpoint below is appended to this prefix, so all calls share one API version path.
     */
    private val apiUrl = "$baseUrl/internal/v2"
    val getShopsUrl = "$apiUrl/getShops"
    val updateUserDataUrl = "$apiUrl/updateUserData"
    val getTicketUrl = "$apiUrl/getTicket"
    val updateDeviceUrl = "$apiUrl/updateDevice"
    val getProductsUrl = "$apiUrl/getProducts"
    val prepareBuyProductsUrl = "$apiUrl/prepareBuyProduct"
    val buyProductsUrl = "$apiUrl/buyProduct"
    val cancelEntitlementUrl = "$apiUrl/cancelEntitlement"
    val getKioskUserDataUrl = "$apiUrl/getKioskUserData"
    val unsubscribeUrl = "$apiUrl/unsubscribe"
    val getHistoryUrl = "$apiUrl/getHistory"
    val updateAreaCountUrl = "$apiUrl/updateAreaCount"
    val forwardTicketUrl = "$apiUrl/forwardTicket"
    val getForwardedTicketUrl = "$apiUrl/getForwardedTickets"
    val confirmForwardedTicketUrl = "$apiUrl/confirmForwardedTicket"
    val cancelForwardingUrl = "$apiUrl/cancelForwarding"
    val addFeratelCardUrl = "$apiUrl/addFeratelCard"
    val getAppConfigUrl = "$apiUrl/getAppConfig"
    val getMobileTerminalUrl = "$apiUrl/getMobileTerminals"
    val selectMobileTerminalUrl = "$apiUrl/selectMobileTerminal"
    val logoutUrl = "$apiUrl/logout"
    val appFeedbackUrl = "$apiUrl/appFeedback"
    val getTelvovexConfig = "$apiUrl/getTelvovexConfig"
    val checkCloudEntitelmentsUrl = "$apiUrl/checkCloudEntitlements"
}
