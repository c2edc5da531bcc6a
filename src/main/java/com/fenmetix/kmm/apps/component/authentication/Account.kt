/*
 * Declares the account operations besides login: registration, confirmation mail, password change
 * and recovery, and logout. Each call suspends and reports its outcome as a sealed result type
 * rather than by throwing.
 */
package com.fenmetix.kmm.apps.component.authentication

import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password

interface Account {

    suspend fun register(email: Email, password: Password): RegisterResult

    suspend fun resendConfirmationMail(email: Email): ResendConfirmationResult

    suspend fun changePassword(current: Password, password: Password): ChangePasswordResult

    suspend fun forgotPassword(email: Email): ForgotPasswordResult

    suspend fun confirmForgotPassword(email: Email, recoveryCode: String, newPassword: Password): ConfirmForgotPasswordResult

    suspend fun logout()
}
