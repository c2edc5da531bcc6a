package com.fenmetix.kmm.apps.platform

/**
 * Wrappers can interact with the Fenmetix client. The only required features are login
 * and logout. No update information or similar is passed on.
 */
interface FenmetixWrapper {

    /**
     * Carries no error detail, so callers can only branch on success or failure.
     */
    sealed class Result {
        object Success: Result()
        object Fail: Result()
    }

    /**
     * Confirms a ticket from a login app.
     */
    suspend fun login(ticket: String): Result

    /**
     * Calls the logout on the fenmetix app itself.
     */
    suspend fun logout(): Result
}
