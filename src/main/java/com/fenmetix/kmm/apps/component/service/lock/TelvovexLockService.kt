package com.fenmetix.kmm.apps.component.service.lock

import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.system.domain.TelvovexConfigDTO
import com.fenmetix.kmm.system.domain.model.ResourceId
import com.fenmetix.kmm.system.mvi.feature.BaseStore
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock

/**
 * Publishes discovered locks as the store's list state. start picks a config, initializes the SDK,
 * clears old entries and begins discovery, while a background loop drops stale entries. stop
 * undoes these steps and cancels the loop.
 */
class TelvovexLockService(
    private val sdk: NativeTelvovexSDK,
    private val api: Api,
) : BleLockService, BaseStore<List<Lock>>(listOf()) {

    /**
     * Set to true only after discovery has begun. It stays false when start returns a failure, and
     * stop resets it.
     */
    private var _isStarted = false
    /**
     * Holds the pruning loop so that stop can cancel it.
     */
    private var job: Job? = null

    /**
     * Empty until a backend sync succeeds. Read by initializeSdk and isConfigAvailable.
     */
    private var configs = listOf<TelvovexConfigDTO>()

    init {
        // The sync is launched and not awaited, so start can run before it finishes. This is why
        // initializeSdk syncs again when the list is still empty.
        MainScope().launch {
            syncConfig()
        }
    }

    override fun isStarted() = _isStarted

    private suspend fun syncConfig() {
        // Only a Success replaces the list. Any other result keeps the current one, which may
        // still be empty.
        when (val result = api.getTelvovexConfig()) {
            is Api.Result.Success -> configs = result.response.configs
            else -> {}
        }
    }

    private suspend fun initializeSdk(resourceId: ResourceId?) {
        if (configs.isEmpty()) {
            syncConfig()
        }

        // With a resourceId, the config must have an equal resourceId. Without one, the first
        // config is used. If nothing matches, the throw is turned into a Result.failure by start.
        val config = if (resourceId != null) {
            configs.find { it.resourceId == resourceId }
        } else {
            configs.firstOrNull()
        } ?: throw RuntimeException("no valid Telvovex config found")

        // The conversion returns null when any required field is missing, and that case is
        // reported with the same error as no match.
        val sdkConfig = config.toTelvovexSDKConfig() ?: throw RuntimeException("no valid Telvovex config found")
        sdk.init(
            sdkConfig
        )
    }

    private fun TelvovexConfigDTO.toTelvovexSDKConfig(): TelvovexSdkConfig? {
        // All five fields must be present. The two keys are hex-decoded, and factoryId is parsed
        // as base-16 unsigned, so "1A" gives 26u. A non-hex digit throws instead of returning
        // null.
        val authKey = authenticationKey?.decodeHex() ?: return null
        val tokenIssuerKey = tokenIssuerKey?.decodeHex() ?: return null
        val type1Key = type1AESKey ?: return null
        val config = configuration ?: return null
        val factoryId = factoryId?.toUInt(16) ?: return null
        return TelvovexSdkConfig(
            authenticatinKey = authKey,
            tokenIssuerKey = tokenIssuerKey,
            FactoryId = factoryId,
            Type1AESKey = type1Key,
            configuration = config
        )
    }

    /**
     * Splits the string into two-character chunks and parses each chunk as base 16. For example,
     * "0aff" gives the bytes 10 and -1 (0xFF). An odd length fails the check with
     * IllegalStateException.
     */
    private fun String.decodeHex(): ByteArray {
        check(length % 2 == 0) { "Must have an even length" }

        return chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    /**
     * If SDK initialization throws, start returns the failure, and no discovery or pruning loop is
     * started.
     */
    override suspend fun start(resourceId: ResourceId?): Result<Unit> {
        Napier.d("Starting...")
        try {
            initializeSdk(resourceId)
        } catch (ex: Throwable) {
            return Result.failure(ex)
        }

        // Runs on the main dispatcher, which is the same one the init sync uses.
        job = GlobalScope.launch(Dispatchers.Main) {
            removeOldAdvertisementsLoop()
        }
        // Clears entries from an earlier run so that a restart begins with an empty state.
        deviceHolders.clear()
        _state.value = listOf()
        // Entries are deduplicated by lock number. A known device only has its timestamp
        // refreshed, and the state is not republished for it.
        sdk.startDiscovery(
            onDeviceFound = { bluetoothDevice ->
                Napier.d(
                    "nScanCompleted ${bluetoothDevice.getLockNumber()}, lockstates ${bluetoothDevice.getLockState()}"
                )
                val holder =
                    deviceHolders.find { it.lockNumber == bluetoothDevice.getLockNumber() }
                if (holder != null) {
                    holder.lastAdvertisement = Clock.System.now().toEpochMilliseconds()
                } else {
                    // A newly seen lock is appended, and the whole list is republished as a copy.
                    deviceHolders.add(
                        DeviceHolder(
                            device = bluetoothDevice,
                            lastAdvertisement = Clock.System.now().toEpochMilliseconds()
                        )
                    )
                    _state.value = (deviceHolders.toList())
                }
            },
            onScanCompled = {
                Napier.d("onScanCompled")
            },
            onScanFailed = { error ->
                Napier.w("Scan failed: $error")
            }
        )
        _isStarted = true
        return Result.success(Unit)
    }

    /**
     * Shared by the discovery callback, the pruning loop and stop.
     */
    private val deviceHolders = mutableListOf<DeviceHolder>()
    private suspend fun removeOldAdvertisementsLoop() {
        while (true) {
            val now = Clock.System.now().toEpochMilliseconds()

            // An entry is removed when its last advertisement is more than 5000 ms old and it is
            // not connected. For example, an entry last seen at 1000 is still kept at now = 6000
            // (elapsed 5000) and is removed at 6500 (elapsed 5500). Connected devices are never
            // pruned.
            val due = deviceHolders.filter {
                val elapsed = now - it.lastAdvertisement
                elapsed > 1000 * 5L && !it.device.isConnected()
            }
            deviceHolders.removeAll(due)
            // The state is republished on every pass, even when nothing was removed.
            _state.value = deviceHolders.toList()
            // With a 500 ms period, a silent device can stay in the list for about 5.5 s.
            delay(500L)
        }
    }

    /**
     * Stops scanning first, then disconnects and forgets every holder, publishes an empty list,
     * and finally cancels the pruning loop.
     */
    override fun stop() {
        Napier.d("Stopping...")
        sdk.stopDiscovery()
        deviceHolders.forEach {
            it.device.disconnect()
        }
        deviceHolders.clear()
        _state.value = listOf()
        job?.cancel("Service stopped")
        _isStarted = false
    }

    override fun isConfigAvailable(): Boolean {
        return configs.isNotEmpty()
    }

    /**
     * Wraps one discovered device as a Lock. lastAdvertisement is written by the discovery
     * callback and read by the pruning loop.
     */
    inner class DeviceHolder(
        val device: TelvovexBluetoothDevice,
        var lastAdvertisement: Long,
    ) :
        Lock {
        /**
         * Captured once and used as the deduplication key in start.
         */
        override val lockNumber: LockNumber = device.getLockNumber()

        /**
         * Starts from the advertised state and is flipped locally only after a successful lock or
         * unlock. Later advertisements only refresh the timestamp and do not change it.
         */
        var _state: Lock.State = device.getLockState()

        override val state: Lock.State
            get() = _state

        /**
         * Connects, then locks or unlocks. Each step has its own 12 s limit, so a toggle can take
         * about 24 s in the worst case. A timeout in either step yields ERROR.
         */
        override suspend fun toggle(): Lock.Result {
            try {

                // If connect does not report back within TELVOVEX_SDK_TIMEOUT_MS, this gives null,
                // and null is treated as ERROR.
                val connected = withTimeoutOrNull(TELVOVEX_SDK_TIMEOUT_MS) {
                    connectThrowing()
                }

                if (connected == null) Napier.w("telvovex api timed out during connect")
                when (connected ?: Lock.Result.ERROR) {
                    Lock.Result.ERROR -> {
                        return Lock.Result.ERROR
                    }
                    Lock.Result.SUCCESS -> {}
                }
                val result = withTimeoutOrNull(TELVOVEX_SDK_TIMEOUT_MS) {
                    toggleThrowing()
                }

                if (result == null) Napier.w("telvovex api timed out during lock/unlock")
                val lastResult = result ?: Lock.Result.ERROR
                Napier.d("toggle result $lastResult")
                // Disconnects after the operation, whether it succeeded or not.
                device.disconnect()
                return lastResult
            } catch (ex: Exception) {
                Napier.e("Exception during toggle: $ex")
                device.disconnect()
                return Lock.Result.ERROR
            }
        }

        /**
         * Bridges the connect callbacks into a suspend call. If the continuation is cancelled, for
         * example by the timeout, when it is resumed, the onCancellation block disconnects the
         * device.
         */
        private suspend fun connectThrowing() = suspendCancellableCoroutine<Lock.Result> { c ->
            Napier.d("connecting...")
            device.connect(
                onDeviceDisConnected = {
                    Napier.w("device disconnected")
                    if (c.isActive) {
                        Napier.w("continuation still active")
                        // A disconnect before the device is ready counts as ERROR. Once the
                        // continuation has been resumed, isActive is false, so a later disconnect
                        // does not resume it a second time.
                        c.resume(Lock.Result.ERROR) {}
                    }
                },
                onDeviceReady = {
                    Napier.d("Connected")
                    c.resume(Lock.Result.SUCCESS) {
                        device.disconnect()
                    }
                },
                onError = { error, code ->
                    Napier.w("error during connection: $code - $error")
                    if (c.isActive) c.resume(Lock.Result.ERROR) { device.disconnect() }
                }
            )
        }

        /**
         * Chooses the action from the locally tracked state: LOCKED leads to unlock, and UNLOCKED
         * leads to lock.
         */
        private suspend fun toggleThrowing() = suspendCancellableCoroutine<Lock.Result> { c ->

            when (state) {
                Lock.State.LOCKED -> {
                    device.unlock(
                        userId = USER_ID,
                        onSuccess = {
                            Napier.d("success unlock")
                            _state = Lock.State.UNLOCKED
                            c.resume(Lock.Result.SUCCESS) { device.disconnect() }
                        },
                        onError = { error ->
                            Napier.w("failed to unlock: $error")
                            c.resume(Lock.Result.ERROR) { device.disconnect() }
                        }
                    )
                }
                Lock.State.UNLOCKED -> {
                    device.lock(
                        userId = USER_ID,
                        onSuccess = {
                            Napier.d("success lock")
                            _state = Lock.State.LOCKED
                            c.resume(Lock.Result.SUCCESS) { device.disconnect() }
                        },
                        onError = { error ->
                            Napier.w("failed to lock: $error")
                            c.resume(Lock.Result.ERROR) { device.disconnect() }
                        })
                }
            }
        }
    }

    companion object {
        /**
         * Applied separately to the connect step and to the lock/unlock step.
         */
        private const val TELVOVEX_SDK_TIMEOUT_MS = 12_000L
        /**
         * Passed as userId on every lock and unlock call.
         */
        private val USER_ID = byteArrayOf(0x11, 0x22, 0x33, 0x44)
    }
}
