package com.fenmetix.kmm.apps.features.authentication.register

/**
 * Checks the registration input before it is sent: a plausible e-mail address, a password of at
 * least [MIN_PASSWORD_LENGTH] characters, typed the same twice. Returns the first problem found,
 * or null when the input may be sent.
 */
internal fun RegisterInputValidator(state: Register.State): Register.Effect.RegisterError? = when {
    !isValidEmail(state.email) -> Register.Effect.RegisterError.Email
    state.password.length < MIN_PASSWORD_LENGTH -> Register.Effect.RegisterError.PasswordTooShort
    state.password != state.passwordRetype -> Register.Effect.RegisterError.PasswordMissmatch
    else -> null
}

private const val MIN_PASSWORD_LENGTH = 8

private val EMAIL_PATTERN = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

internal fun isValidEmail(email: String): Boolean = EMAIL_PATTERN.matches(email.trim())
