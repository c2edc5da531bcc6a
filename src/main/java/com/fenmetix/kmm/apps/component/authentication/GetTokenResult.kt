/*
 * Token lookup outcome; Authenticator clears stored login data before returning either failure.
 */
package com.fenmetix.kmm.apps.component.authentication

sealed interface GetTokenResult {
    sealed class Fail : GetTokenResult {
        object NotLoggedIn : Fail()
        object NotAuthenticated : Fail()
    }
}
