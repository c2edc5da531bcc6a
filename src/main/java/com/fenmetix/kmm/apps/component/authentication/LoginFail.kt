/*
 * Login-specific failures, usable both as token login results and as authentication failures.
 */
package com.fenmetix.kmm.apps.component.authentication

sealed interface LoginFail : TokenLoginResult, AuthenticationResult.Fail {
    object UserNotConfirmed : LoginFail
    object NotAuthorized : LoginFail
    object PasswordRequestRequired : LoginFail
}
