package com.fenmetix.kmm.apps.component.authentication

import com.fenmetix.kmm.apps.component.authentication.model.Tokens

/**
 * Success of a login, a token renewal or a token request.
 */
internal data class TokenSuccess(val tokens: Tokens) : TokenLoginResult, RenewTokenResult, GetTokenResult
