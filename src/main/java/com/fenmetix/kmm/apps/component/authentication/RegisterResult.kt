/*
 * Registration outcomes; Fail.UserExists reports that the user is already registered.
 */
package com.fenmetix.kmm.apps.component.authentication

sealed interface RegisterResult {

    sealed interface Fail : RegisterResult {
        object UserExists : Fail
    }
}
