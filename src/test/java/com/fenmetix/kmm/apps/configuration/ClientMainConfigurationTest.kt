package com.fenmetix.kmm.apps.configuration

import android.app.Application
import com.fenmetix.example.ClientApp
import com.fenmetix.kmm.apps.component.authentication.Authentication
import com.fenmetix.kmm.apps.component.service.FeratelCardService
import com.fenmetix.kmm.apps.component.service.lock.Lock
import com.fenmetix.kmm.apps.component.service.lock.TelvovexLockService
import com.fenmetix.kmm.apps.features.AppSuportFeature
import com.fenmetix.kmm.apps.features.FeedbackFeature
import com.fenmetix.kmm.apps.features.TicketDetails
import com.fenmetix.kmm.apps.features.authentication.Login
import com.fenmetix.kmm.apps.features.authentication.register.Register
import com.fenmetix.kmm.apps.platform.Navigator
import com.fenmetix.kmm.apps.features.pos.productdetails.ProductDetailsViewModel
import com.fenmetix.kmm.system.domain.model.Rating
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse
import com.fenmetix.stubs.backend.BackendStandIn
import com.telvovex.sdk.ErrorCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** One test per client feature, through ClientMainConfiguration as the README's example (ClientApp) builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClientMainConfigurationTest {
    /**
     * JUnit makes a new instance of the class for each test method, so each test gets its own
     * ClientApp with fresh sample data.
     */
    private val app = ClientApp().apply { addSampleData() }
    private val user = "ben@example.org"
    private val password = "Secret-123"

    @After
    fun stop() = app.stop()

    private fun signIn() {
        app.cognito.addUser(user, password)
        assertEquals(Login.News.Close, app.login(user, password))
    }

    @Test
    fun posListAndSearch() {
        // Comparing sets makes the check independent of marker order.
        assertEquals(setOf("shop-strandbad", "shop-pyramidenkogel"), app.posMap().posMarkers.map { it.id.value }.toSet())
        // The query is not part of the returned name, so the search matches on more than the name.
        assertEquals(listOf("Pyramidenkogel"), app.search("keutschach").result.map { it.name })
    }

    @Test
    fun posDetailsWithProducts() {
        // single() fails the test unless "strandbad" matches exactly one POS.
        val details = app.posDetails(app.search("strandbad").result.single().id).currentState
        assertEquals("Strandbad Klagenfurt", details.name)
        // The ended season ticket is not offered any more
        assertEquals(listOf("Tageskarte"), details.productsList!!.map { it.name })
    }

    @Test
    fun productDetailsAndBuyEndInTheUnpaidAnswer() {
        val posDetails = app.posDetails(app.search("strandbad").result.single().id)
        val product = app.productDetails(posDetails, posDetails.currentState.productsList!!.single().id)
        // Without a signed-in user, pressing buy leads to the Login screen instead of a purchase.
        assertTrue(app.pressBuy(product) is Login)
        signIn()
        assertTrue(app.pressBuy(product) is ProductDetailsViewModel.LiveEvent.ErrorDialog)
        // 8.00 EUR less 25 %
        assertEquals(600L, app.backend.preparedPayments.single().centAmount)
        // Exactly one billing confirmation is recorded, and its second component is the expected
        // account.
        assertEquals("acct_seebad", app.billing.confirmations.single().second)
    }

    @Test
    fun registerRefusesBadInputAndLoginSignsIn() {
        // The first call is refused for an address without "@" and the next for a mismatched
        // repeated password; only the third moves on to Login.
        assertTrue(app.register("anna.example.org", password, password) is Register.News.Error)
        assertTrue(app.register("anna@example.org", password, "Secret-124") is Register.News.Error)
        assertTrue(app.register("anna@example.org", password, password) is Login)
        // The user is not yet in cognito here, so login fails until signIn adds it.
        assertTrue(app.login(user, password) is Login.News.Error)
        signIn()
        assertTrue(app.loginState() is Authentication.State.LoggedIn)
    }

    @Test
    fun feedbackAndSupportMessageReachTheBackend() {
        assertTrue(app.sendFeedback(Rating.OK, "Works") is FeedbackFeature.News.Close)
        // The address without "@" keeps the support screen from closing.
        assertTrue(app.sendSupportMessage("Ben", "no-address", "Help") !is AppSuportFeature.News.Close)
        assertTrue(app.sendSupportMessage("Ben", user, "Help") is AppSuportFeature.News.Close)
        // the support screen's progress ends with the answer
        assertFalse(app.await("support state") { app.navigator.shown.filterIsInstance<Navigator.View.AppSupportView>().last().feature.currentState }.progress)
        // Only two messages reached the backend: the feedback with its rating, and the valid
        // support message with a null rating.
        assertEquals(listOf(Rating.OK to "Works", null to "Help"), app.backend.receivedFeedback.map { it.request.rating to it.request.message })
    }

    @Test
    fun guestCardFromTheListAndFromADeepLink() {
        assertEquals(listOf("woerthersee"), app.guestCardTypes().map { it.resourceId })
        signIn()
        // A five-digit number is refused, a ten-digit one is accepted, and adding the same number
        // again is refused as a duplicate.
        assertEquals(AddFeratelCardResponse.ERROR_KEY_CARD_NOT_ACCEPTED, (app.addGuestCard("12345") as FeratelCardService.Result.Error).messageKey)
        assertEquals(FeratelCardService.Result.Success, app.addGuestCard("1234567890"))
        assertEquals(AddFeratelCardResponse.ERROR_KEY_CANNOT_ADD_TWICE, (app.addGuestCard("1234567890") as FeratelCardService.Result.Error).messageKey)
        // The deep link carries the card type and id, and the last element of the returned list is
        // the newly added card.
        assertEquals("2000000001", app.openDeepLink("fenmetix://card?type=woerthersee&id=2000000001", user).last().number)
    }

    @Test
    fun ticketDetailsCheckTheCloudEntitlements() {
        signIn()
        val now = System.currentTimeMillis()
        // 3_600_000 ms makes e-1 valid for one more hour, while e-2 ended one second ago.
        app.backend.addCloudEntitlement(user, BackendStandIn.CloudEntitlement("e-1", "day-ticket", now + 3_600_000))
        app.backend.addCloudEntitlement(user, BackendStandIn.CloudEntitlement("e-2", "old-ticket", now - 1000))
        val ticket = app.showTicket(TicketDetails.Wish("Tageskarte", "INV-1", "e-1", now, null, false), user)
        assertEquals("Tageskarte", ticket.ticketName)
        // The expected list follows insertion order: e-1 still valid, e-2 expired.
        assertEquals(listOf(false, true), app.backend.cloudEntitlementsOf(user).map { it.expired })
    }

    @Test
    fun encryptedLockFoundWithTheSiteKeysAndItsRequestsRefusedWithoutLicence() {
        signIn()
        val service = app.startLockService()
        val lock = app.advertiseLock(service, 9, encrypted = true)
        assertEquals(Lock.State.LOCKED, lock.state)
        // the keys and factory id pass; the stand-in lock refuses the GATT connection
        assertEquals(Lock.Result.ERROR, app.toggle(lock))
        // connect reports the failure as code and message joined by ": ".
        assertEquals("GATT_ERROR: GATT error", app.connect(lock))
        // runCatching keeps the exception so that its message can be compared; the direct unlock
        // on the device is refused for lacking a licence.
        val unlock = runCatching { (lock as TelvovexLockService.DeviceHolder).device.unlock(byteArrayOf(0x11, 0x22, 0x33, 0x44), {}, {}) }
        assertEquals(ErrorCode.INVALID_LICENCE.errorMessage, unlock.exceptionOrNull()?.message)
        // The test started this service itself, so it stops it before returning.
        service.stop()
    }
}
