/*
 * Signs in with e-mail and password, suspending until a TokenLoginResult is known.
 */
package com.fenmetix.kmm.apps.component.authentication

import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password

interface TokenLogin {
    suspend fun login(email: Email, password: Password): TokenLoginResult
}
