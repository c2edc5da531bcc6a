package com.fenmetix.kmm.apps.component.authentication

/**
 * Adds access-token renewal to token login and account operations.
 */
interface NativeAccount : TokenLogin, Account {

    suspend fun renewAccessToken(): RenewTokenResult
}
