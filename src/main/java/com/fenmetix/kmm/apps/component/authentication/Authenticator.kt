/*
 * Handles login, token renewal and the account calls by passing them to NativeAccount, and records
 * who is logged in through LocalLoginData. A successful login stores the user. Logout or a failed
 * token renewal clears it. The state property reads that storage on every access, so it tracks
 * these calls. The other account operations are passed straight through unchanged.
 */
package com.fenmetix.kmm.apps.component.authentication

import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.LoggedInUser
import com.fenmetix.kmm.apps.component.authentication.model.Password
import com.fenmetix.kmm.apps.component.repository.localstorage.LocalLoginData

internal class Authenticator(
    private val nativeAccount: NativeAccount,
    private val localeLoginData: LocalLoginData
) : Account, Authentication, TokenProvider {

    /**
     * Derived on each read, not cached, so a put(null) from logout or getTokens shows as LoggedOut
     * at once.
     */
    override val state: Authentication.State
        get() {
            val data = localeLoginData.loginData

            return if (data != null) {
                Authentication.State.LoggedIn(data.userName)
            } else {
                Authentication.State.LoggedOut
            }
        }


    override suspend fun login(email: Email, password: Password): AuthenticationResult {
        return when (val result = nativeAccount.login(email, password)) {
            is TokenSuccess -> {
                // The stored user name is the email's value, which state then reports inside
                // LoggedIn.
                localeLoginData.put(LoggedInUser(email.value))
                CommonResult.Success
            }
            is AuthenticationResult.Fail -> result
        }
    }

    /**
     * Both failures wipe the stored login so state turns LoggedOut; NotLoggedIn keeps its meaning,
     * while TokenRenewFailed becomes NotAuthenticated.
     */
    override suspend fun getTokens(): GetTokenResult {
        return when (val result = nativeAccount.renewAccessToken()) {
            is TokenSuccess -> TokenSuccess(result.tokens)
            RenewTokenResult.Fail.NotLoggedIn -> {
                localeLoginData.put(null)
                GetTokenResult.Fail.NotLoggedIn
            }
            RenewTokenResult.Fail.TokenRenewFailed -> {
                localeLoginData.put(null)
                GetTokenResult.Fail.NotAuthenticated
            }
        }
    }

    /**
     * Clearing local data first makes state read LoggedOut even while the native logout is
     * suspended or if it throws.
     */
    override suspend fun logout() {
        localeLoginData.put(null)
        nativeAccount.logout()
    }

    override suspend fun changePassword(
        current: Password,
        password: Password
    ): ChangePasswordResult = nativeAccount.changePassword(current, password)

    override suspend fun confirmForgotPassword(
        email: Email,
        recoveryCode: String,
        newPassword: Password
    ): ConfirmForgotPasswordResult =
        nativeAccount.confirmForgotPassword(email, recoveryCode, newPassword)

    override suspend fun forgotPassword(email: Email): ForgotPasswordResult =
        nativeAccount.forgotPassword(email)

    override suspend fun register(email: Email, password: Password): RegisterResult =
        nativeAccount.register(email, password)

    override suspend fun resendConfirmationMail(email: Email): ResendConfirmationResult =
        nativeAccount.resendConfirmationMail(email)
}
