/*
 * Lists kiosk kinds. key() returns the constant's exact name, so renaming a constant changes its
 * key.
 */
package com.fenmetix.app.shop.sdk.messages

enum class IotKioskType {
    LIFTGATE,
    ENERCHARGE,
    UNDEFINED,

    COFFEE,
    DOORLOCK,
    PARKING_DEMO,
    CAR_ACCESS_DEMO;

    fun key(): String {
        return name
    }
}
