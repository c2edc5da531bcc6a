/*
 * The two outcomes a metered session can report: failure or charging finished.
 */
package com.fenmetix.app.shop.sdk.messages

enum class MeteredSessionStatus {
    ERROR, CHARGING_FINISHED
}
