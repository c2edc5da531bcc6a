package com.fenmetix.kmm.apps.component.backend

/**
 * One shared instance, so its exception's stack trace is captured once, at initialization.
 */
private val AUTH_ERROR = Api.Result.Fail.Unknown(
    Exception("Authentication Error")
)
