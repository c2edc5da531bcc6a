/*
 * Renders the kit's widgets in an activity through LibraryCaller and checks them only through
 * their semantics. describe turns the semantics tree into strings, click finds a node by text or
 * description and clicks it, and await waits for the dialog window. State such as activeItem,
 * dialogState and confirmed lives on the caller, so the test can change it and read it back.
 */
package com.fenmetix.client.ui.compose

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.fenmetix.client.KioskHost
import com.fenmetix.example.LibraryCaller
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A screen of the kit's widgets in AppTheme, rendered in an activity and used through its semantics. */
class ComposeKitTest : KioskHost() {
    /**
     * Built on first use, so each test instance gets its own caller.
     */
    private val caller by lazy { LibraryCaller(cognito, backend) }

    @After
    fun closePhone() = caller.close()

    @Test
    fun screenRendersAndReacts(): Unit = with(caller) {
        showComposeScreen()
        val shown = describe(semantics(phoneActivity.window.decorView))
        // A masked password shows as "[••••••]", quoted strings are texts, and "Tab selected"
        // marks the selected tab.
        assertTrue(shown.toString(), shown.containsAll(listOf("[••••••]", "Image (Show password)", "\"Password\"", "\"I accept the terms.\"", "\"2\"", "Tab selected")))
        // HtmlText's links take the theme's primary, orange: more red than green, more green than blue
        fun html(view: View): LinkifyTextView? = view as? LinkifyTextView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { html(group.getChildAt(it)) } }
        // html walks the view tree depth first and returns the first LinkifyTextView it finds.
        val link = html(phoneActivity.window.decorView)!!.linkTextColors.defaultColor
        assertTrue(Integer.toHexString(link), Color.red(link) > Color.green(link) && Color.green(link) > Color.blue(link))

        // The toggle shows the password as "[secret]" and switches its description to "Hide
        // password".
        click(semantics(phoneActivity.window.decorView), description = "Show password")
        click(semantics(phoneActivity.window.decorView), text = "2")
        val after = describe(semantics(phoneActivity.window.decorView))
        assertTrue(after.toString(), after.containsAll(listOf("[secret]", "Image (Hide password)")))
        // Clicking the tab labelled "2" makes Wallet the active item.
        assertEquals(NavigationItem.Wallet, activeItem.value)

        dialogState.value = DialogState.Confirm("Forward the day ticket?", "Forward", onConfirm = { confirmed = true })
        // Setting dialogState opens the dialog in its own window, and await waits until
        // dialogWindow returns it.
        val dialog = await("dialog") { dialogWindow() }
        click(semantics(dialog), text = "OK")
        assertTrue(confirmed)
        // Confirming runs onConfirm and clears dialogState.
        assertEquals(null, dialogState.value)
    }
}
