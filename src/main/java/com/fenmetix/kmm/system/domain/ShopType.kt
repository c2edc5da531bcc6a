/*
 * Lists the kinds of shop; key() returns the constant's declared name, such as "METERED".
 */
package com.fenmetix.kmm.system.domain

enum class ShopType {
    METERED, COFFEE_MACHINE, DEFAULT, DOORLOCK, PARKING_DEMO, CAR_ACCESS_DEMO;

    fun key() = name
}
