package com.fenmetix.client.logic

/**
 * Headcount result hierarchy
 *
 * @property success true if successful
 */
sealed class HeadcountResult(val success: Boolean) {
    /**
     * An unrecoverable error occurred.
     *
     * @property exception The exception that occurred
     */
    data class Error(val exception: Exception) : HeadcountResult(false)

    /**
     * A successful operation.
     *
     * @property count The newly queried or updated counter value
     * @property maxCount The maximum headcount counter value.
     */
    data class Success(val count: Int, val maxCount: Int) : HeadcountResult(true)

    /**
     * Failed operation.
     *
     * @property count The current counter value
     * @property maxCount The maximum headcount counter value.
     */
    data class Fail(val count: Int, val maxCount: Int) : HeadcountResult(false)
}
