/*
 * Update strategies none, insert or replace, whose key() is the constant name.
 */
package com.fenmetix.app.shop.sdk.messages

enum class PropertyUpdateStrategy {
    NONE, INSERT, REPLACE;
    fun key(): String {
        return name
    }
}
