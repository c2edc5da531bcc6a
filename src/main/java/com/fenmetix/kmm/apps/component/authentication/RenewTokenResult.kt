package com.fenmetix.kmm.apps.component.authentication

sealed interface RenewTokenResult {

    /**
     * TokenSuccess is the only other outcome.
     */
    sealed class Fail : RenewTokenResult {
        object NotLoggedIn : Fail()
        object TokenRenewFailed : Fail()
    }
}
