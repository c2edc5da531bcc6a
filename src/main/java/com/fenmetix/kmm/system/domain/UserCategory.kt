/*
 * Serializable user categories; each carries a distinct bitIndex: CLIENT 0, KIOSK 1.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
enum class UserCategory(val bitIndex: Int) {
    CLIENT(0),
    KIOSK(1);
}
