/*
 * Outcome of starting password recovery, whose own failures are WrongEmail and UserNotConfirmed.
 */
package com.fenmetix.kmm.apps.component.authentication

sealed interface ForgotPasswordResult {

    sealed interface Fail : ForgotPasswordResult {
        object WrongEmail : Fail
        object UserNotConfirmed : Fail
    }
}
