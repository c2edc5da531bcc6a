/*
 * Outcome of completing a password reset; WrongConfirmationCode marks a rejected recovery code.
 */
package com.fenmetix.kmm.apps.component.authentication

sealed interface ConfirmForgotPasswordResult {

    sealed interface Fail : ConfirmForgotPasswordResult {
        object WrongConfirmationCode : Fail
    }
}
