/*
 * Runs ShopExample's account walk-through against the cognito object that KioskHost provides and
 * compares the printed transcript with the expected text. Each line is one call with its answer.
 * Registering again is reported as a resent confirmation. A wrong confirmation code and a wrong
 * old password come back as errors. forgotPassword answers twice, first with a continuation and
 * then with the reset. After signOut, isAuthenticated and a login with the replaced password both
 * fail. Expiry times and the user id appear as <ms> and <uuid>, so the expected text stays fixed.
 */
package com.fenmetix.shop.http

import com.fenmetix.client.KioskHost
import com.fenmetix.example.ShopExample
import com.fenmetix.example.ShopExample.printed
import org.junit.Assert.assertEquals
import org.junit.Test

class CognitoTest : KioskHost() {
    @Test
    fun registersConfirmsSignsInChangesAndResetsThePasswordAndSignsOut() {
        assertEquals("""
            registerUser guest@example.com -> {"wasConfirmationResent":false}
            registerUser guest@example.com again -> {"wasConfirmationResent":true}
            confirmUser wrong code -> error: Wrong confirmation code entered
            confirmUser mailed code -> {}
            loginUser -> {"accessToken":"JWT(guest@example.com)","expirationDate":<ms>}
            isLoggedIn -> true
            getUserDetails -> {"userAttributes":{"sub":"<uuid>","email_verified":"true","email":"guest@example.com"}}
            isAuthenticated -> {"token":"JWT(guest@example.com)","expirationDate":<ms>}
            changePassword wrong old -> error: Invalid username or password (min 6 characters)
            changePassword -> {}
            forgotPassword -> reset code sent (continuation)
            resetPassword (forgotPassword's second answer) -> password reset
            signOut, isLoggedIn -> false
            isAuthenticated after signOut -> error: Login required
            loginUser changed password -> error: Invalid username or password (min 6 characters)
            loginUser reset password -> {"accessToken":"JWT(guest@example.com)","expirationDate":<ms>}
            """.trimIndent(), ShopExample.account(cognito).printed())
    }
}
