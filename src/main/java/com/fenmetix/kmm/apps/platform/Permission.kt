package com.fenmetix.kmm.apps.platform

interface Permission {

    /**
     * Different permissions needed by the specific platforms.
     */
    enum class Type {

        /**
         * Bluetooth.
         */
        BLE,
    }

    /**
     * Only two outcomes exist, so a permission not yet asked for cannot be told apart from a
     * refused one by this result.
     */
    enum class Result {
        GRANTED,
        DENIED
    }

    /**
     * Tells if the specified type of permission has been granted by the user or not.
     */
    fun check(type: Type): Result

    /**
     * Requests the permission and returns the user answer for the latest request.
     */
    suspend fun request(type: Type): Result
}
