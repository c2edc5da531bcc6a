/*
 * Implements the NativeAccount account operations against an Amazon Cognito user pool: login,
 * access-token renewal, sign-up, password change, forgot-password with confirmation, resending the
 * confirmation code, and logout. Most suspend methods switch to Dispatchers.IO, make one blocking
 * SDK call with an anonymous handler, and return a local result that the handler filled in. Every
 * such local result starts at a failure value, so any path where no callback assigns it returns
 * that failure. SDK exceptions are sorted into the shared CommonResult failures or the method's
 * own Fail cases. Besides the pool, the only mutable state is the continuation saved by
 * forgotPassword.
 */
package com.fenmetix.kmm.apps.component.authentication

import android.content.Context
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.NewPasswordContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException
import com.amazonaws.services.cognitoidentityprovider.model.InvalidPasswordException
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException
import com.amazonaws.services.cognitoidentityprovider.model.PasswordResetRequiredException
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException
import com.fenmetix.kmm.apps.component.authentication.model.AccessToken
import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password
import com.fenmetix.kmm.apps.component.authentication.model.Tokens
import com.fenmetix.kmm.system.enter

import io.github.aakira.napier.Napier

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Cognito(context: Context, credentials: CognitoCredentials) : NativeAccount {
    /**
     * Built once per instance from the supplied credentials; every method reaches users through
     * it, either by email via getUser or as currentUser for the signed-in account.
     */
    private val userPool: CognitoUserPool = CognitoUserPool(
        context,
        credentials.userPoolId,
        credentials.clientId,
        credentials.clientSecret,
        credentials.regions
    )

    /**
     * Set only inside forgotPassword's getResetCode callback, so it stays null until a reset code
     * has been requested. A later call overwrites it.
     */
    private var forgotPasswordContinuation: ForgotPasswordContinuation? = null

    /**
     * The catch covers exceptions that escape getSession. An example is the RuntimeException
     * thrown for a null access token, if it propagates. Those exceptions become
     * ServiceNotAvailable rather than crashing the caller.
     */
    override suspend fun login(email: Email, password: Password): TokenLoginResult {
        return withContext(Dispatchers.IO) {
            Napier.enter("login", email.value)
            return@withContext try {
                getSession(userPool.getUser(email.value), email, password)
            } catch (e: java.lang.Exception) {
                Napier.e("Could not get session", e)
                CommonResult.Fail.ServiceNotAvailable
            }
        }
    }

    /**
     * Runs the blocking CognitoUser.getSession and returns whatever the handler assigned. This
     * relies on the handler being called before getSession returns, which is why login calls it on
     * Dispatchers.IO.
     */
    private fun getSession(
        user: CognitoUser,
        email: Email,
        password: Password
    ): TokenLoginResult {
        // The default is kept on any path that assigns nothing. This covers the getMFACode
        // callback and any challenge other than NEW_PASSWORD_REQUIRED.
        var result: TokenLoginResult = CommonResult.Fail.ServiceNotAvailable
        user.getSession(object : AuthenticationHandler {
            override fun onSuccess(userSession: CognitoUserSession?, newDevice: CognitoDevice?) {
                Napier.d("[SUCCESS] getSession")
                val jwtToken = userSession?.accessToken?.jwtToken
                // A missing token throws instead of setting result, so it never becomes a
                // TokenSuccess with an empty token.
                if (jwtToken == null) {
                    throw RuntimeException("Access Token null")
                } else {
                    Napier.d("Devicekey: ${user.thisDevice().deviceKey}")
                    // expiration.time is milliseconds since the epoch. For example, an expiry one
                    // hour after the epoch gives 3600000.
                    val accessToken = AccessToken(
                        jwtToken,
                        userSession!!.accessToken.expiration.time
                    )
                    result = TokenSuccess(
                        tokens = Tokens(
                            accessToken = accessToken,
                            deviceKey = user.thisDevice().deviceKey
                        )
                    )
                }
            }

            override fun getAuthenticationDetails(
                authenticationContinuation: AuthenticationContinuation?,
                userId: String?
            ) {
                Napier.d("getAuthenticationDetails")
                // The SDK asks for credentials here. The email and password given to login are
                // supplied with null validation data. continueTask then resumes the sign-in, which
                // ends in onSuccess, onFailure or a challenge.
                authenticationContinuation?.setAuthenticationDetails(
                    AuthenticationDetails(
                        email.value,
                        password.value,
                        null
                    )
                )
                authenticationContinuation?.continueTask()
            }

            // Nothing is continued and result is not set, so an account that requires MFA ends
            // with ServiceNotAvailable.
            override fun getMFACode(continuation: MultiFactorAuthenticationContinuation?) {
                Napier.d("getMFACode")
            }

            override fun authenticationChallenge(continuation: ChallengeContinuation?) {
                Napier.d("authenticationChallenge: ${continuation?.challengeName}")
                // Only this challenge is answered, and it reuses the password just used to log in.
                // For any other challenge nothing is continued, and the default result stays.
                if (continuation?.challengeName == "NEW_PASSWORD_REQUIRED") {
                    (continuation as NewPasswordContinuation).setPassword(password.value)
                    continuation.continueTask()
                }
            }

            override fun onFailure(e: java.lang.Exception?) {
                Napier.e("failed to login user", e)
                // Credential problems collapse into one NotAuthorized. For example,
                // UserNotFoundException and InvalidPasswordException give the same answer, so the
                // caller cannot tell them apart. Unconfirmed users and required resets get their
                // own cases; anything else counts as a service outage.
                result = when {
                    e is UserNotFoundException ||
                        e is InvalidPasswordException ||
                        e is NotAuthorizedException ||
                        e is InvalidParameterException -> LoginFail.NotAuthorized
                    e is UserNotConfirmedException -> LoginFail.UserNotConfirmed
                    e is PasswordResetRequiredException -> LoginFail.PasswordRequestRequired
                    else -> CommonResult.Fail.ServiceNotAvailable
                }
            }
        })
        return result
    }

    /**
     * Signs out whichever user the pool holds as current; no result or error is reported.
     */
    override suspend fun logout() {
        withContext(Dispatchers.IO) {
            userPool.currentUser.signOut()
        }
    }

    /**
     * Uses the cached currentUser without a password. A TokenSuccess therefore comes only from a
     * session the SDK can produce without new credentials.
     */
    override suspend fun renewAccessToken(): RenewTokenResult {
        return withContext(Dispatchers.IO) {
            Napier.enter("renewAccessToken")
            val user = userPool.currentUser
            // NotLoggedIn is both the default and the answer when the SDK asks for credentials.
            // Unlike login, that callback never calls continueTask, so no sign-in is attempted.
            var result: RenewTokenResult = RenewTokenResult.Fail.NotLoggedIn
            user.getSession(object : AuthenticationHandler {
                override fun onSuccess(userSession: CognitoUserSession, newDevice: CognitoDevice?) {
                    Napier.d("[SUCCESS] renewAccessToken")
                    val accessToken = AccessToken(
                        userSession.accessToken.jwtToken,
                        userSession.accessToken.expiration.time
                    )
                    result = TokenSuccess(
                        tokens = Tokens(
                            accessToken = accessToken,
                            deviceKey = user.thisDevice().deviceKey
                        )
                    )
                }

                override fun getAuthenticationDetails(
                    authenticationContinuation: AuthenticationContinuation?,
                    s: String?
                ) {
                    result = RenewTokenResult.Fail.NotLoggedIn
                }

                // MFA and any other challenge cannot be answered without the user, so both count
                // as a failed renewal rather than NotLoggedIn.
                override fun getMFACode(multiFactorAuthenticationContinuation: MultiFactorAuthenticationContinuation?) {
                    result = RenewTokenResult.Fail.TokenRenewFailed
                }

                override fun authenticationChallenge(continuation: ChallengeContinuation?) {
                    result = RenewTokenResult.Fail.TokenRenewFailed
                }

                override fun onFailure(e: java.lang.Exception?) {
                    Napier.e("renewAccessToken failed", e)
                    result = RenewTokenResult.Fail.TokenRenewFailed
                }
            })
            // Read after getSession has returned, so it holds the last value a callback assigned,
            // or NotLoggedIn if none ran.
            result
        }
    }

    override suspend fun register(email: Email, password: Password): RegisterResult {
        return withContext(Dispatchers.IO) {
            Napier.enter("register", email.value)
            // Signs up with the email as both username and the "email" attribute. Validation data
            // is null.
            var result: RegisterResult = CommonResult.Fail.ServiceNotAvailable
            val userAttributes = CognitoUserAttributes()
            userAttributes.addAttribute("email", email.value)
            userPool.signUp(
                email.value,
                password.value,
                userAttributes,
                null,
                object : SignUpHandler {
                    override fun onSuccess(user: CognitoUser?, signUpResult: SignUpResult?) {
                        Napier.d("[SUCCESS] registerUser")
                        result = CommonResult.Success
                    }

                    override fun onFailure(e: java.lang.Exception?) {
                        Napier.e("register failed", e)
                        // UserNotConfirmedException is grouped with UsernameExistsException.
                        // Either way the email is already registered, and the caller only sees
                        // UserExists.
                        result = when (e) {
                            is UsernameExistsException,
                            is UserNotConfirmedException -> RegisterResult.Fail.UserExists
                            else -> CommonResult.Fail.ServiceNotAvailable
                        }
                    }
                }
            )
            result
        }
    }

    /**
     * Acts on the pool's currentUser, so it assumes someone has already logged in through this
     * pool.
     */
    override suspend fun changePassword(
        current: Password,
        password: Password
    ): ChangePasswordResult {
        return withContext(Dispatchers.IO) {
            Napier.enter("changePassword")
            var result: ChangePasswordResult = CommonResult.Fail.ServiceNotAvailable
            userPool.currentUser.changePassword(
                current.value,
                password.value,
                object : GenericHandler {
                    override fun onSuccess() {
                        Napier.d("[SUCCESS] changePassword")
                        result = CommonResult.Success
                    }

                    override fun onFailure(e: java.lang.Exception) {
                        Napier.e("change password failed", e)
                        // A wrong current password, a password the pool rejects, and invalid
                        // parameters all map to WrongPassword. Other errors map to
                        // ServiceNotAvailable.
                        result = if (e is InvalidParameterException ||
                            e is InvalidPasswordException ||
                            e is NotAuthorizedException
                        ) {
                            ChangePasswordResult.Fail.WrongPassword
                        } else {
                            CommonResult.Fail.ServiceNotAvailable
                        }
                    }
                }
            )
            result
        }
    }

    /**
     * Starts the reset flow for the user looked up by email. Success means either that the flow
     * finished or that a reset code was requested.
     */
    override suspend fun forgotPassword(email: Email): ForgotPasswordResult {
        return withContext(Dispatchers.IO) {
            Napier.enter("forgotPassword", email.value)
            var result: ForgotPasswordResult = CommonResult.Fail.ServiceNotAvailable
            val user = userPool.getUser(email.value)
            user.forgotPassword(object : ForgotPasswordHandler {
                override fun onSuccess() {
                    Napier.d("[SUCCESS] forgotPassword")
                    result = CommonResult.Success
                }

                // Receiving the continuation is treated as success. It is saved so it outlives
                // this call; confirmForgotPassword here does not read it.
                override fun getResetCode(continuation: ForgotPasswordContinuation) {
                    forgotPasswordContinuation = continuation
                    result = CommonResult.Success
                }

                override fun onFailure(e: Exception) {
                    Napier.e("forgotPassword failed", e)
                    // InvalidParameterException is reported as UserNotConfirmed. Unknown users and
                    // NotAuthorized both become WrongEmail.
                    result = when (e) {
                        is InvalidParameterException -> ForgotPasswordResult.Fail.UserNotConfirmed
                        is UserNotFoundException, is NotAuthorizedException -> ForgotPasswordResult.Fail.WrongEmail
                        else -> CommonResult.Fail.ServiceNotAvailable
                    }
                }
            })
            result
        }
    }

    /**
     * Finishes the reset with the emailed code and the new password through user.confirmPassword.
     * The continuation stored by forgotPassword is not involved.
     */
    override suspend fun confirmForgotPassword(
        email: Email,
        recoveryCode: String,
        newPassword: Password
    ): ConfirmForgotPasswordResult {
        return withContext(Dispatchers.IO) {
            var result: ConfirmForgotPasswordResult = CommonResult.Fail.ServiceNotAvailable
            val user = userPool.getUser(email.value)
            user.confirmPassword(recoveryCode, newPassword.value, object : ForgotPasswordHandler {
                override fun onSuccess() {
                    result = CommonResult.Success
                }

                override fun getResetCode(continuation: ForgotPasswordContinuation?) {
                    result = CommonResult.Success
                }

                override fun onFailure(e: Exception?) {
                    Napier.e("confirm password failed", e)
                    // A mismatched, expired or malformed code all surface as
                    // WrongConfirmationCode; anything else is ServiceNotAvailable.
                    result = when (e) {
                        is CodeMismatchException,
                        is InvalidParameterException,
                        is ExpiredCodeException -> ConfirmForgotPasswordResult.Fail.WrongConfirmationCode
                        else -> CommonResult.Fail.ServiceNotAvailable
                    }
                }
            })
            result
        }
    }

    /**
     * Asks the pool to send the sign-up confirmation code again to the user named by the email.
     */
    override suspend fun resendConfirmationMail(email: Email): ResendConfirmationResult {
        return withContext(Dispatchers.IO) {
            var result: ResendConfirmationResult = CommonResult.Fail.ServiceNotAvailable
            val user = userPool.getUser(email.value)
            user.resendConfirmationCode(object : VerificationHandler {
                override fun onSuccess(verificationCodeDeliveryMedium: CognitoUserCodeDeliveryDetails?) {
                    result = CommonResult.Success
                    Napier.e("resend confirmation code successful")
                }

                // The failure is only logged. Because result is not reassigned, the default
                // ServiceNotAvailable is returned for every kind of error.
                override fun onFailure(exception: java.lang.Exception?) {
                    Napier.e("resend confirmation code failed", exception)
                }
            })
            result
        }
    }
}
