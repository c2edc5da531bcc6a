package com.fenmetix.kmm.apps.component.authentication

/**
 * Hands out the current tokens for backend calls, renewing them when needed.
 */
interface TokenProvider {
    suspend fun getTokens(): GetTokenResult
}
