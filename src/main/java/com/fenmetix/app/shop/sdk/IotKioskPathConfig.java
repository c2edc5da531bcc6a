/*
 * Defines string constants for an IoT kiosk HTTP API: a versioned path prefix, endpoint paths,
 * configuration property keys and a request header name.
 */
package com.fenmetix.app.shop.sdk;

public class IotKioskPathConfig {

    public static final String PREFIX = "/iot-kiosk/v1";

    public static final String GET_IOT_KIOSK_DATA = "/getIotKioskData";
    public static final String GET_TICKET = "/getTicket";
    public static final String UPDATE_IOT_KIOSK_DATA = "/updateIotKioskData";
    public static final String UPDATE_METERED_SESSION = "/updateMeteredSession";
    public static final String STARTED_METERED_SESSION = "/startedMeteredSession";
    public static final String RESERVATION_CALLBACK = "/reservationCallback";
    public static final String FINISHED_METERED_SESSION = "/finishedMeteredSession";

    /**
     * Key strings differ from constant names: PROPERTY_APP_SERVER_URL holds SERVER_URL.
     */
    public static final String PROPERTY_API_KEY = "API_KEY";
    public static final String PROPERTY_APP_SERVER_URL = "SERVER_URL";
    public static final String PROPERTY_CORE_SERVER_URL = "CORE_SERVER_URL";

    /**
     * HTTP header names are case-insensitive, so this name matches in any letter case.
     */
    public static final String HEADER_IOT_API_KEY = "X-fenmetix-iot-api-key";

}
