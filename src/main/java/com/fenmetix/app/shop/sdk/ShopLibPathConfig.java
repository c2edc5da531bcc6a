/*
 * Defines string constants for a shop API: a versioned prefix and endpoint paths, each beginning
 * with a slash so a path can follow PREFIX directly without a separator. The class is marked
 * deprecated, so the compiler warns wherever code refers to it.
 */
package com.fenmetix.app.shop.sdk;

@Deprecated
public class ShopLibPathConfig {

    public static final String PREFIX = "/internal/v2";

    public static final String UNSUBSCRIBE = "/unsubscribe";
    public static final String LOGOUT = "/logout";
    public static final String GET_SHOPS = "/getShops";
    public static final String GET_KIOSK_USER_DATA = "/getKioskUserData";
    /**
     * Equal to the IoT kiosk GET_TICKET string, so only the prefix tells the two resulting URLs
     * apart.
     */
    public static final String GET_TICKET = "/getTicket";
    public static final String GET_HISTORY = "/getHistory";
    public static final String GET_PRODUCTS = "/getProducts";
    public static final String GET_FORWARDED_TICKETS = "/getForwardedTickets";
    /**
     * The constant name is singular, but the path it holds is plural.
     */
    public static final String GET_MOBILE_TERMINAL = "/getMobileTerminals";
    public static final String SELECT_MOBILE_TERMINAL = "/selectMobileTerminal";
    public static final String GET_APP_CONFIG = "/getAppConfig";
    public static final String UPDATE_USER_DATA = "/updateUserData";
    public static final String BUY_PRODUCT = "/buyProduct";
    public static final String CANCEL_ENTITLEMENT = "/cancelEntitlement";
    public static final String ADD_FERATEL_CARD = "/addFeratelCard";
    public static final String UPDATE_DEVICE = "/updateDevice";
    public static final String FORWARD_TICKET = "/forwardTicket";
    public static final String PREPARE_BUY_PRODUCT = "/prepareBuyProduct";
    public static final String UPDATE_AREA_COUNT = "/updateAreaCount";
    public static final String CONFIRM_FORWARDED_TICKET = "/confirmForwardedTicket";
    public static final String CANCEL_FORWARDING = "/cancelForwarding";

}
