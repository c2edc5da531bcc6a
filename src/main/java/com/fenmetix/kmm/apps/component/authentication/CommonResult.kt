/*
 * Defines outcomes shared across the authentication operations: one success, and failures for an
 * unavailable service or no connection. Because these objects implement several result interfaces,
 * exhaustive when expressions over those results must handle them too.
 */
package com.fenmetix.kmm.apps.component.authentication

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.platform.utils.LocalizationKey

sealed interface CommonResult {

    /**
     * A single object serves as success for login, registration, password change and recovery, and
     * confirmation resend.
     */
    object Success :
        AuthenticationResult,
        RegisterResult,
        ChangePasswordResult,
        ForgotPasswordResult,
        ConfirmForgotPasswordResult,
        ResendConfirmationResult,
        CommonResult

    /**
     * Joins the operation failure hierarchies, and each case here supplies a localization key for
     * its error message.
     */
    sealed interface Fail :
        AuthenticationResult.Fail,
        TokenLoginResult,
        RegisterResult.Fail,
        ChangePasswordResult.Fail,
        ForgotPasswordResult.Fail,
        ResendConfirmationResult,
        ConfirmForgotPasswordResult.Fail,
        MessageKeyFail,
        CommonResult {

        object ServiceNotAvailable : Fail, MessageKeyFail {
            override val message: LocalizationKey
                get() = Strings.error_service_not_available
        }

        object NoInternet : Fail, MessageKeyFail {
            override val message: LocalizationKey
                get() = Strings.error_no_internet_connection
        }
    }
}
