/*
 * An enum with no constants, so values() returns an empty array.
 */
package com.fenmetix.app.shop.sdk;

public enum TransportLayerError {

    ;

}
