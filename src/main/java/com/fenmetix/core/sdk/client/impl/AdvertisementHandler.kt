package com.fenmetix.core.sdk.client.impl

import com.fenmetix.core.internal.logic.kiosk.TLVAdvertismentData
import com.fenmetix.core.internal.utils.ByteArray
import com.fenmetix.core.internal.utils.ByteSlice
import com.fenmetix.core.sdk.client.ConnectionAttempt
import com.fenmetix.core.sdk.common.model.Entitlement
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap

/**
 * Handles and tracks advertisement connection attempts from kiosk clients.
 * This class parses advertisements, manages connection attempts, and removes timed-out client attempts.
 * Relies on scheduled cleanup via a [Timer], and stores attempts in a thread-safe map.
 *
 * If an attempt exceeds the configured timeout duration without being updated,
 * this handler will remove the connection attempt from its list and notify the higher-level through callback.
 *
 * @param getEntitlementsForAppId A function to fetch entitlements for a given app ID.
 *                                Defaults to returning an empty list.
 * @param attemptTimeoutMs The time (in ms) after which inactive attempts are considered timeout.
 *                         Defaults to [ATTEMPT_TIMEOUT_MS].
 * @param onTimeout Optional callback invoked when an attempt is removed due to timeout.
 */
class AdvertisementHandler(
    private val getEntitlementsForAppId: (Int?) -> List<Entitlement> = { emptyList() },
    private val attemptTimeoutMs: Long = ATTEMPT_TIMEOUT_MS,
    private val onTimeout: () -> Unit = {},
) {
    // Keyed by deviceId, so a repeat advertisement from one device replaces its attempt and
    // refreshes its timestamp; all empty deviceIds share one entry.
    private val devicesToAttempts: MutableMap<String, ConnectionAttempt> = ConcurrentHashMap()
    // Reassigned in handle because a cancelled Timer cannot schedule new tasks.
    private var timer: Timer = Timer()

    companion object {
        const val ATTEMPT_TIMEOUT_MS = 5000L
        // Margin so the scheduled sweep runs after the newest attempt's strict timeout has passed,
        // e.g. 5000 + 10 = 5010 ms.
        private const val TIMER_DELAY_MS = 10L
    }

    /**
     * Returns a sorted list (descending by RSSI) of active connection attempts.
     */
    val connectionAttempts: List<ConnectionAttempt>
        get() = devicesToAttempts.values.toList().sortedByDescending { it.rssi }

    /**
     * Processes an advertisement.
     * Adds a new connection attempt to the list
     * and schedules a cleanup task to remove timed-out [ConnectionAttempt].
     */
    fun handle(advertisement: Advertisement) {
        addAttempt(advertisement, getApplicationIdFromTagMap(advertisement.tagMap))
        // Cancelling drops the pending sweep, so only one sweep is ever queued, timed from the
        // latest advertisement; older attempts are also stale by then.
        timer.cancel()
        timer = Timer()
        // Immediate sweep clears attempts that went stale before this advertisement arrived.
        removeTimedOutAttempts()
        timer.schedule(object :
            TimerTask() {
            override fun run() {
                removeTimedOutAttempts()
            }
        }, attemptTimeoutMs + TIMER_DELAY_MS)
    }

    /**
     * Iterates through all stored attempts and removes any that have timed out.
     * Invokes the provided [onTimeout] callback for each removed attempt.
     */
    private fun removeTimedOutAttempts() {
        // ConcurrentHashMap iterators are weakly consistent and support remove, so the timer
        // thread can sweep while handle writes.
        val iterator = devicesToAttempts.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (isTimedOut(entry.value)) {
                iterator.remove()
                // Called once per removed attempt, with no indication of which device timed out.
                onTimeout()
            }
        }
    }

    /**
     * Checks if the given [ConnectionAttempt] has exceeded the timeout threshold
     * based on the last advertisement timestamp.
     *
     * @param attempt The [ConnectionAttempt] to evaluate.
     * @return `true` if the attempt is considered timed out and `false` otherwise.
     */
    private fun isTimedOut(attempt: ConnectionAttempt): Boolean {
        // Strict comparison: an attempt exactly attemptTimeoutMs old is kept.
        return System.currentTimeMillis() - attempt.lastAdvertisementTimestamp > attemptTimeoutMs
    }

    /**
     * Adds a new connection attempt entry to the [devicesToAttempts] map.
     *
     * The attempt is constructed using the provided [Advertisement] and application ID,
     * along with associated metadata, continuation, and any entitlements linked to the application.
     *
     * @param advertisement The parsed advertisement containing device and application data.
     * @param applicationId The application ID associated with the advertisement.
     */
    private fun addAttempt(advertisement: Advertisement, applicationId: Int?) {
        val deviceId = advertisement.deviceId
        devicesToAttempts[deviceId] = ConnectionAttempt(
            applicationId,
            deviceId,
            advertisement.continuation,
            advertisement.rssi,
            System.currentTimeMillis(),
            getEntitlementsForAppId.invoke(applicationId),
            getAdvertisementDataFromTagMap(advertisement.tagMap)
        )
    }

    /**
     * Extracts the application data associated with the ApplicationData TLV tag.
     * If the tag is not present or has no data, this function returns an empty byte array.
     *
     * @param tagMap A map of TLV tags to TLV advertisement data.
     */
    private fun getAdvertisementDataFromTagMap(tagMap: Map<TLVAdvertismentData.TAG, TLVAdvertismentData>) =
        tagMap[TLVAdvertismentData.TAG.applicationData]?.value?.let { ByteSlice.of(it) as ByteArray }
            ?: ByteSlice.of(byteArrayOf()) as ByteArray

    /**
     * Extracts the application ID from the TLV tag map.
     * if ApplicationIdFilter tag is absent, then return null.
     *
     * @param tagMap A map of TLV tags to TLV advertisement data.
     * @return The parsed application ID as an [Int] or null.
     */
    private fun getApplicationIdFromTagMap(tagMap: Map<TLVAdvertismentData.TAG, TLVAdvertismentData>): Int? {
        val applicationIdFilterTagData = tagMap[TLVAdvertismentData.TAG.applicationIdFilter]
        // An absent tag or null value yields a null ID, which is still passed to
        // getEntitlementsForAppId.
        return applicationIdFilterTagData?.value?.let { ByteSlice.intFromByteArray(it) }
    }
}
