package com.fenmetix.client.ui.compose

import com.fenmetix.example.LibraryCaller
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A screen of the kit's widgets in AppTheme, rendered in an activity and used through its semantics. */
@RunWith(RobolectricTestRunner::class)
class ComposeKitTest {
    private val caller = LibraryCaller()

    @After
    fun stop() = caller.stop()

    @Test
    fun screenRendersAndReacts(): Unit = with(caller) {
        showComposeScreen()
        val shown = describe(semantics(activity.window.decorView))
        assertTrue(shown.toString(), shown.containsAll(listOf("[••••••]", "Image (Show password)", "\"Password\"", "\"I accept the terms.\"", "\"2\"", "Tab selected")))

        click(semantics(activity.window.decorView), description = "Show password")
        click(semantics(activity.window.decorView), text = "2")
        val after = describe(semantics(activity.window.decorView))
        assertTrue(after.toString(), after.containsAll(listOf("[secret]", "Image (Hide password)")))
        assertEquals(NavigationItem.Wallet, activeItem.value)

        dialogState.value = DialogState.Confirm("Forward the day ticket?", "Forward", onConfirm = { confirmed = true })
        val dialog = await("dialog") { dialogWindow() }
        click(semantics(dialog), text = "OK")
        assertTrue(confirmed)
        assertEquals(null, dialogState.value)
    }
}
