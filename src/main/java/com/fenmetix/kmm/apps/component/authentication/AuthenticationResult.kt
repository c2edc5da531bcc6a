/*
 * Sealed login outcome whose failure cases are grouped under Fail.
 */
package com.fenmetix.kmm.apps.component.authentication

sealed interface AuthenticationResult {

    sealed interface Fail : AuthenticationResult
}
