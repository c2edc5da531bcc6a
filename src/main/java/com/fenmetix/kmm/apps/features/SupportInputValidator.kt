package com.fenmetix.kmm.apps.features

import com.fenmetix.kmm.apps.features.authentication.register.isValidEmail

/**
 * Checks the support message before it is sent: the contact e-mail must be a plausible address.
 * Returns the problem found, or null when the message may be sent.
 */
internal fun SupportInputValidator(state: AppSuportFeature.State): AppSuportFeature.Effect.SupportError? =
    if (isValidEmail(state.support.email)) null else AppSuportFeature.Effect.SupportError.Email
