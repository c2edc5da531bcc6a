package com.fenmetix.kmm.apps.component.authentication

/**
 * CommonResult.Success or CommonResult.Fail.
 */
sealed interface ResendConfirmationResult
