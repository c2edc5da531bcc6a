package com.fenmetix.kmm.apps.component.authentication

/**
 * TokenSuccess, LoginFail or CommonResult.Fail.
 */
sealed interface TokenLoginResult
