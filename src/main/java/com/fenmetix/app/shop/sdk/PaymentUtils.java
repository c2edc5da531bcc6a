/*
 * Groups two enums: payment providers (only STRIPE) and payment result states.
 */
package com.fenmetix.app.shop.sdk;

public class PaymentUtils {

    public static enum Provider {

        STRIPE

    }

    public static enum Result {

        ACCEPTED,
        DECLINED,
        REFUNDED,
        PREPARED,
        ISSUED

    }
}
