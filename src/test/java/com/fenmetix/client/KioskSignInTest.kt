package com.fenmetix.client

import com.fenmetix.client.activities.LoginActivity
import com.fenmetix.client.activities.MainActivity_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class KioskSignInTest : KioskHost() {
    @Test
    fun startShowsTheLoginScreen() {
        startApp()
        // With no stored sign-in, the launch lands on LoginActivity.
        assertTrue(activity is LoginActivity)
        listOf("login_et_email", "login_et_password", "login_bt_login").forEach { assertTrue(find(it).isShown) }
    }

    @Test
    fun signInLeadsToTheMainScreenAndANewStartGoesStraightThere() {
        signIn()
        assertTrue(activity is MainActivity_)
        assertTrue(screen().contains("#toolbar_text: Terminal 1"))
        // A second launch after signIn goes straight to MainActivity_, so the sign-in outlives a
        // restart of the app.
        startApp()
        assertTrue(activity is MainActivity_)
    }

    @Test
    fun refusedInputsAndAWrongPasswordStayOnTheLoginScreen() {
        startApp()
        // The checks come in a fixed order: an empty password first, then its length ("abc" is too
        // short), and only then the email.
        run("click login_bt_login")
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast())
        run("type login_et_password abc")
        run("click login_bt_login")
        assertEquals("The password is too short.", ShadowToast.getTextOfLatestToast())
        run("type login_et_password wrong-password")
        run("click login_bt_login")
        // The email field is still empty here, and "wrong-password" passes the length check, so
        // the email message is the one that appears.
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast())
        run("type login_et_email $USER")
        run("click login_bt_login")
        // With a valid email the wrong password gets past local checks, and the refusal is shown
        // on screen rather than as a toast.
        assertTrue(screen().contains("Invalid password"))
        assertTrue(activity is LoginActivity)
    }

    @Test
    fun forgotPasswordSendsACodeAndTheNewPasswordSignsIn() {
        startApp()
        run("type login_et_email $USER")
        run("click login_tv_forget_pw")
        run("click btn_confirm")
        // lastCode reads the code that the preceding btn_confirm click made cognito issue.
        listOf("type editText1 ${cognito.lastCode(USER)}", "type editText2 newSecret99", "type editText3 newSecret99", "click btn_confirm").forEach(::run)
        assertEquals("Your password has been reset. You can now log in.", ShadowToast.getTextOfLatestToast())
        run("type login_et_password newSecret99")
        run("click login_bt_login")
        assertTrue(screen().contains("Select terminal"))
    }

    @Test
    fun aCodeFromAnEarlierRequestIsEnteredDirectly() {
        startApp()
        listOf("type login_et_email $USER", "click login_tv_forget_pw", "click btn_confirm").forEach(::run)
        startApp()
        // textView4 opens code entry without requesting a new code, so lastCode still returns the
        // code from the first request, made before the relaunch.
        listOf("type login_et_email $USER", "click login_tv_forget_pw", "click textView4").forEach(::run)
        listOf("type editText1 ${cognito.lastCode(USER)}", "type editText2 newSecret99", "type editText3 newSecret99", "click btn_confirm").forEach(::run)
        assertEquals("Your password has been reset. You can now log in.", ShadowToast.getTextOfLatestToast())
    }
}
