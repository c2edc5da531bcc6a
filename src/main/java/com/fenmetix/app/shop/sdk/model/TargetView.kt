package com.fenmetix.app.shop.sdk.model

/**
 * Defines which screen opens.
 */

enum class TargetView {
    WALLET,
    USER_DATA,
    LOGIN,
    MAP;

    /**
     * of() turns this key back into the constant.
     */
    fun key(): String = name;

    companion object {
        // Returns null for a missing or unknown name.
        fun of(string: String?): TargetView? {
            string ?: return null
            return try {
                // Matching is case-sensitive, so map returns null and only MAP matches.
                valueOf(string)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
