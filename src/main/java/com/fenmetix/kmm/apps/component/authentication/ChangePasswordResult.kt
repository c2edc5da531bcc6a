/*
 * Password change outcome; WrongPassword is the change-specific failure declared here.
 */
package com.fenmetix.kmm.apps.component.authentication

sealed interface ChangePasswordResult {

    sealed interface Fail : ChangePasswordResult {
        object WrongPassword : Fail
    }
}
