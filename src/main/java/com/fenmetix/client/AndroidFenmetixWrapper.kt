/*
 * Turns the callback-based login and logout of FenmetixLib into suspend functions that return
 * FenmetixWrapper.Result. Each call moves to the IO dispatcher and suspends until the library's
 * GenericCallback fires. The call then resumes with Success or Fail. A FenmetixException is logged
 * and mapped to Fail, never rethrown, so callers only see the result value.
 */
package com.fenmetix.client

import com.fenmetix.core.internal.logic.FenmetixException
import com.fenmetix.core.internal.logic.GenericCallback
import com.fenmetix.core.sdk.android.common.FenmetixLib
import com.fenmetix.core.sdk.common.model.Ticket
import com.fenmetix.kmm.apps.platform.FenmetixWrapper
import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class AndroidFenmetixWrapper(private val fenmetix: FenmetixLib) : FenmetixWrapper {

    /**
     * The raw ticket string is wrapped in a Ticket via withTicket before being passed to the
     * library.
     */
    override suspend fun login(ticket: String): FenmetixWrapper.Result =
        withContext(Dispatchers.IO) {
            // The coroutine stays suspended until one of the callback methods calls resume; the
            // null argument means no extra action runs on cancellation.
            suspendCancellableCoroutine<FenmetixWrapper.Result> { cont ->
                fenmetix.login(Ticket().withTicket(ticket), object : GenericCallback {
                    override fun onSuccess() = cont.resume(FenmetixWrapper.Result.Success, null)
                    override fun onError(fenmetixException: FenmetixException) {
                        LOG.error(fenmetixException)
                        cont.resume(FenmetixWrapper.Result.Fail, null)
                    }
                })
            }
        }

    /**
     * Uses the same bridging as login, with no ticket argument.
     */
    override suspend fun logout(): FenmetixWrapper.Result =
        withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<FenmetixWrapper.Result> { cont ->
                fenmetix.logout(object : GenericCallback {
                    override fun onSuccess() = cont.resume(FenmetixWrapper.Result.Success, null)
                    override fun onError(fenmetixException: FenmetixException) {
                        LOG.error(fenmetixException)
                        cont.resume(FenmetixWrapper.Result.Fail, null)
                    }
                })
            }
        }

    /**
     * Although declared last, this initializer runs during construction, so LOG is set before any
     * callback can use it.
     */
    private val LOG: Logger = getLogger(AndroidFenmetixWrapper::class.java)
}
