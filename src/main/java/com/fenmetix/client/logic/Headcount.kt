package com.fenmetix.client.logic

import com.fenmetix.utils.logging.getLogger
import com.fenmetix.utils.time.SystemClock
import java.util.concurrent.TimeUnit

/**
 * Logger for this file, tagged with Headcount.
 */
private val LOG = getLogger(Headcount::class.java)

/**
 * Class to track and alter the headcount information.
 *
 * The headcount counter is refreshed periodically to keep the display up to date.
 */
class Headcount
/**
 * Create a new headcount instance.
 *
 * @param backend The headcount backend to use
 * @param contactDetailsProvider The provider of contact details for increase requests
 */
(private val backend: HeadcountBackend, private val contactDetailsProvider: ContactDetailsProvider) {

    /**
     * Set to `true` to capture and send the default devices contact details.
     * Defaults to false.
     */
    var isCaptureContactDetails = false

    // The count is refreshed from the backend every 30 seconds while started.
    private val counterUpdateTimer = SystemClock(30, TimeUnit.SECONDS)

    private var updateListener: UpdateListener? = null


    /**
     * Start counter updates.
     *
     * @param count The initial count to display
     * @param maxCount The maximum count
     */
    fun start(count: Int, maxCount: Int) {
        LOG.entering(count, maxCount)
        // Only a listener set before start sees the initial count.
        updateListener?.onUpdate(count, maxCount)
        // Refreshes now instead of waiting for the first 30-second tick.
        refreshCounter()
        // Stopping first makes a repeated start restart the timer.
        counterUpdateTimer.stop()
        counterUpdateTimer.register { refreshCounter() }
        counterUpdateTimer.start()
    }

    /**
     * Stop updating the counter
     */
    fun stop() {
        LOG.entering()
        counterUpdateTimer.stop()
    }

    /**
     * Set the counter update listener.
     *
     * @param listener The new listener
     */
    fun setCounterUpdateListener(listener: UpdateListener) {
        updateListener = listener
    }

    /**
     * Try to increase the counter.
     * Never use any available contact details.
     *
     * @param callback The result callback
     */
    fun tryIncreaseCounterNoContactDetails(callback: ResultCallback) = requestIncrease(null, callback)

    /**
     * Try to increase the counter.
     * Only uses available contact details if [isCaptureContactDetails]
     * is set to true.
     *
     * @param callback The result callback
     */
    fun tryIncreaseCounter(callback: ResultCallback) =
            if (isCaptureContactDetails)
                // The increase is sent only when the provider answers. If it never does, no
                // request is made and the callback never fires.
                contactDetailsProvider.query { contactDetails -> requestIncrease(contactDetails, callback) }
            else
                requestIncrease(null, callback)

    /**
     * Try to decrease the counter.
     *
     * @param callback The result callback
     */
    fun tryDecreaseCounter(callback: ResultCallback) =
            backend.requestDecrease(object : HeadcountCallback {
                // Fail and Error both report false, but Fail still updates the displayed count.
                override fun onResult(result: HeadcountResult) = callbackAndUpdateCount(callback, result)
            })

    // A null contactDetails sends the increase with no contact details.
    private fun requestIncrease(contactDetails: ContactDetails?, callback: ResultCallback) {
        backend.requestIncrease(contactDetails, object : HeadcountCallback {
            override fun onResult(result: HeadcountResult) = callbackAndUpdateCount(callback, result)
        })
    }

    private fun callbackAndUpdateCount(callback: ResultCallback, result: HeadcountResult) {
        // The caller is told the outcome before the listener sees the new count.
        callback.onResult(result.success)
        updateCountIfPossible(result)
    }

    private fun refreshCounter() = backend.requestCount(object : HeadcountCallback {
        override fun onResult(headcountResult: HeadcountResult) {
            updateCountIfPossible(headcountResult)
        }
    })

    // Fail carries the current count, so the display is still corrected. Error only logs and
    // leaves the display unchanged.
    private fun updateCountIfPossible(result: HeadcountResult) = when (result) {
        is HeadcountResult.Error -> LOG.warn("Could not refresh counter: ${result.exception}")
        is HeadcountResult.Success -> updateListener?.onUpdate(result.count, result.maxCount)
        is HeadcountResult.Fail -> updateListener?.onUpdate(result.count, result.maxCount)
    }

    /**
     * Listener interface to be called when the counter updates.
     */
    fun interface UpdateListener {
        /**
         * Called when a new headcount update arrives.
         *
         * @param count The new count
         * @param maxCount The new max count
         */
        fun onUpdate(count: Int, maxCount: Int)
    }

    /**
     * Provider for contact details for headcount request
     */
    interface ContactDetailsProvider {
        /**
         * Asynchronously query for headcount [ContactDetails].
         * The [onResult] callback will be invoked with the result when available.
         *
         * @param onResult The callback to receive the query result.
         */
        fun query(onResult: (ContactDetails) -> Unit)
    }

    /**
     * Callback interface to be called when a request completes.
     */
    fun interface ResultCallback {
        /**
         * Called when the request completes. The [success] will be
         * true if the request was completed successfully.
         */
        fun onResult(success: Boolean)
    }
}
