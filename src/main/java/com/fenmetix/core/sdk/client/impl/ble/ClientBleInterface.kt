/*
 * Scans for Bluetooth LE advertisements, turns qualifying ones into parsed TLV maps and opens a
 * GATT connection through BLEFenmetixClientLogic when the caller asks for it. start must be called
 * first: it stores the callback that scanLeDevice, analyzeScanResult and the receiver all check,
 * so once stop clears it they all do nothing. Scan results flow from scanCallback through an RSSI
 * threshold and payload extraction into advertismentReceived, whose continuation leads to
 * connectTo. The scanning, reconnect and bluetoothGatt fields are shared by the scan code, the
 * adapter-state receiver and the connect path. A failed scan disables the adapter, and the
 * receiver re-enables it and restarts scanning.
 */
package com.fenmetix.core.sdk.client.impl.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.ParcelUuid
import androidx.core.app.ActivityCompat
import com.fenmetix.core.internal.logic.DeviceError
import com.fenmetix.core.internal.logic.DeviceException
import com.fenmetix.core.internal.logic.kiosk.KioskType
import com.fenmetix.core.internal.logic.kiosk.TLVAdvertismentData
import com.fenmetix.core.internal.utils.LoggerFactory
import com.fenmetix.core.sdk.R
import com.fenmetix.core.sdk.android.common.impl.CoreLibException
import com.fenmetix.core.sdk.client.impl.ClientCommunicationInterface
import com.fenmetix.core.sdk.client.impl.ClientCommunicationInterface.CommunicationCallback
import com.fenmetix.core.sdk.client.impl.ClientCommunicationInterface.ConnectionContinuation
import java.nio.ByteBuffer
import java.util.UUID

/**
 * The constructor is private, so instances come from createBleInterface.
 */
class ClientBleInterface private constructor(private val ctx: Context) : ClientCommunicationInterface {

    /**
     * Length of the rolling window used to count recent scan starts and to delay an over-limit
     * start: 31000 ms.
     */
    private val BLE_SCAN_CYCLE_MS = 31 * 1000

    private var communicationCallback: CommunicationCallback? = null
    private val bluetoothReceiver = BluetoothReceiver()
    private var receiverRegistered = false
    /**
     * Start times of recent scans, pruned to the last BLE_SCAN_CYCLE_MS on each start.
     */
    private val bleScanTimers = mutableListOf<Long>()
    private val bluetoothAdapter: BluetoothAdapter?
    private val fenmetixClientLogic: BLEFenmetixClientLogic
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * Set as soon as a start is accepted, before the scan really begins; cleared by the posted
     * stop, a permission failure or resetBluetooth.
     */
    private var scanning = false
    /**
     * Set by resetBluetooth so the receiver turns the adapter back on after the disable it causes;
     * start clears it.
     */
    private var reconnect = false
    /**
     * Created on the main looper at the first scanLeDevice call; until then restartLeScan posts
     * nothing.
     */
    private var handler: Handler? = null
    private var scanCallback: ScanCallback
    init {
        LOG.entering("init")
        val bm = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        CoreLibException.checkNonNull(bm)
        this.bluetoothAdapter = bm.adapter
        CoreLibException.checkNonNull( this.bluetoothAdapter)
        LOG.debug("Create BLEFenmetixClientLogic")
        this.fenmetixClientLogic = BLEFenmetixClientLogic(this)
        LOG.exiting("init")

        scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                result?.let {
                    analyzeScanResult(it)
                }
                super.onScanResult(callbackType, result)
            }

            override fun onScanFailed(errorCode: Int) {
                LOG.debug("LE start scan error")
                // Disabling the adapter leads to the receiver re-enabling it and starting a new
                // scan once it is on.
                resetBluetooth()
                super.onScanFailed(errorCode)
            }

        }


    }
    override fun start(communicationCallback: CommunicationCallback) {
        LOG.entering( communicationCallback)
        this.communicationCallback = communicationCallback
        fenmetixClientLogic.setCommunicationCallback(communicationCallback)
        // The receiver is registered only once, however often start is called.
        if (!receiverRegistered) {
            ctx.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            receiverRegistered = true
        }
        LOG.debug("start! scanning=" + this.scanning)
        if (!this.scanning) {
            this.reconnect = false
            // When the adapter is off, scanning is not started here but by the receiver when the
            // enabled broadcast arrives.
            if (!this.bluetoothAdapter!!.isEnabled) {
                this.bluetoothAdapter.enable()
                LOG.debug("enable BLE")
            } else {
                scanLeDevice(STATE.START, 0)
            }
        }
        LOG.exiting()
    }

    override fun stop() {
        LOG.entering()
        // A null callback means not started or already stopped, so a second stop does nothing.
        if (this.communicationCallback == null) {
            return
        }
        if (this.scanning) {
            LOG.debug("Stop scanning")
            // This must come before the callback is cleared, because scanLeDevice returns at once
            // when the callback is null.
            scanLeDevice(STATE.STOP, 0)
        }
        this.communicationCallback = null
        if (receiverRegistered) {
            ctx.unregisterReceiver(bluetoothReceiver)
            receiverRegistered = false
        }
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        this.bluetoothGatt = null
        LOG.exiting()
    }

    fun discoverServices(){
        bluetoothGatt?.discoverServices()
    }

    /**
     * Drops the current connection and, after 2000 ms, posts a RESTART that stops and then starts
     * the scan again.
     */
    fun restartLeScan() {
        LOG.entering()
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        bluetoothGatt = null
        handler?.postDelayed(
                {
                    scanLeDevice(STATE.RESTART, 0)
                },
                2000
        )
        LOG.exiting()
    }


    /**
     * START begins a scan only if none is marked running. STOP and RESTART post a stop, and
     * RESTART then re-enters with START. scanMode only reaches ScanSettings on the start path.
     */
    private fun scanLeDevice(enable: STATE, scanMode: Int) {
        if (this.communicationCallback == null) {
            return
        }
        LOG.entering(enable, scanMode)

        if (enable == STATE.START) {

            if (!scanning) {
                scanning = true

                if (handler == null) {
                    handler = Handler(ctx.mainLooper)
                }
                // The new start is recorded before pruning, so it counts toward the limit.
                bleScanTimers.add(System.currentTimeMillis())

                // Keep only the scan starts within the last scan cycle
                bleScanTimers.removeAll { item ->
                    if(System.currentTimeMillis() - item > BLE_SCAN_CYCLE_MS)
                        true
                    else
                        false
                }

                // Delay the start once too many scans were started within one cycle
                if(bleScanTimers.size >= 4){
                    handler?.postDelayed({
                        bleScanHandler(scanMode)
                    }, BLE_SCAN_CYCLE_MS - (System.currentTimeMillis() - bleScanTimers.last()))
                }
                else{
                    handler?.post { bleScanHandler(scanMode) }
                }
            }
        } else {
            if (handler == null) {
                handler = Handler(ctx.mainLooper)
            }

            handler?.post {
                LOG.debug("Stop leScan!!!")
                // Cleared even when stopScan cannot be called, so a later START passes the guard.
                scanning = false
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled && bluetoothAdapter.bluetoothLeScanner != null) {
                    bluetoothAdapter.bluetoothLeScanner.stopScan(scanCallback)
                }
                if(enable == STATE.RESTART){
                    // scanning is already false here, so this START is not rejected.
                    scanLeDevice(STATE.START, scanMode)
                }
            }

        }
        LOG.exiting()
    }

    /**
     * Runs on the handler. Android reports results that match any one of the filters.
     */
    private fun bleScanHandler(scanMode: Int){

        // A service UUID with a mask: only the bits set in the mask must match.
        val filter1 = ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("9833E4B1-0000-0000-0000-000000000000"),ParcelUuid.fromString("11111111-0000-0000-0000-000000000000")).build()

        val filters = ArrayList<ScanFilter>()

        filters.add(filter1)

        val filter2 = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid.fromString("74eb4560-60f4-11e4-9803-0800200c9a66")).build()

        filters.add(filter2)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            LOG.debug("Start leScan Failed, BLE permissions are not granted")
            // Clearing the flag lets a later START try again once the permission is granted.
            scanning = false
            return
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled && bluetoothAdapter.bluetoothLeScanner != null) {
            LOG.debug("Start leScan: ScanMode: $scanMode")
        }
        bluetoothAdapter?.bluetoothLeScanner?.startScan(filters, ScanSettings.Builder().setScanMode(scanMode).build(), scanCallback);
    }

    /**
     * Acts only while the adapter is on. The disable it triggers is handled by the receiver, which
     * re-enables because reconnect is set.
     */
    private fun resetBluetooth() {
        LOG.entering()
        if (this.bluetoothAdapter != null
                && this.bluetoothAdapter.isEnabled
        ) {
            reconnect = true
            scanning = false
            if (bluetoothGatt != null) {
                bluetoothGatt?.disconnect()
                bluetoothGatt = null
            }
            bluetoothAdapter.cancelDiscovery()
            bluetoothAdapter.disable()
        }
        LOG.exiting()
    }




    private enum class STATE { START, STOP, RESTART }

    private inner class BluetoothReceiver : BroadcastReceiver() {
        /**
         * True from the receiver's own enable() call until the enabled broadcast, so repeated
         * disabled broadcasts in that gap raise no further error.
         */
        private var enabling = false

        override fun onReceive(context: Context, intent: Intent) {
            LOG.entering()

            // Broadcasts are ignored while no callback is set, that is, after stop.
            val callback = communicationCallback ?: return


            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                if (bluetoothAdapter == null) {
                    return
                }
                if (!bluetoothAdapter.isEnabled) {
                    if (!enabling) {
                        LOG.debug("BLUETOOTH disabled")
                        callback.onError(DeviceException(
                                "Disconnected",
                                DeviceError.BLUETOOTH_DISABLED
                        ))
                        if (this@ClientBleInterface.scanning) {
                            scanLeDevice(STATE.STOP, 0)
                        }
                        if (bluetoothGatt != null) {
                            bluetoothGatt = null
                        }
                        // The adapter is re-enabled only when reconnect is set, which
                        // resetBluetooth does and start clears.
                        if (reconnect) {
                            LOG.debug("enable BLE")
                            bluetoothAdapter.enable()
                            enabling = true
                        }
                    }
                } else {
                    LOG.debug("BLUETOOTH enabled")
                    // Mode 0 is the low-power ScanSettings mode.
                    scanLeDevice(STATE.START, 0)
                    enabling = false
                }
            }
            LOG.exiting()
        }
    }


    /**
     * Drops results below the RSSI threshold, picks the payload bytes, parses them as TLV and
     * offers them to the callback together with a way to connect.
     */
    private fun analyzeScanResult(result: ScanResult) {
        val communicationCallback = communicationCallback ?: return

        val thresholdTX = getTXRssiThreshold(result)

        // Example: with the default of -60, an RSSI of -55 passes and -70 is dropped.
        if (result.rssi >= thresholdTX) {

            var serviceData: ByteArray? = null

            // Only the first service-data entry in the map's iteration order is kept.
            if (result.scanRecord?.serviceData != null) {
                for (data in result.scanRecord?.serviceData!!.values) {
                    serviceData = data
                    break
                }
            }

            val knownService: ParcelUuid = ParcelUuid.fromString("74eb4560-60f4-11e4-9803-0800200c9a66")
            LOG.debug(result.scanRecord?.serviceUuids.toString())
            val autoClaimingService = result.scanRecord?.serviceUuids?.contains(knownService) ?: false
            // Advertisements of the known service must carry its service data
            if (autoClaimingService && result.scanRecord?.serviceData?.get(knownService) == null) {
                return
            }

            if (result.scanRecord == null) {
                return
            }
            if (result.scanRecord?.serviceUuids == null) {
                return
            }
             if(result.scanRecord?.serviceUuids?.firstOrNull() != null && result.scanRecord?.serviceUuids?.firstOrNull()?.uuid != null){
                // The known service keeps the service data read above. For any other, the first
                // service UUID is turned into 16 bytes, and its payload becomes the TLV input.
                serviceData = if (autoClaimingService) serviceData else convertToBytes(result.scanRecord?.serviceUuids?.firstOrNull()?.uuid!!)?.let { extractAdvData(it) }
            }
            else{
                return
            }

            // Returns when no payload was found, for instance when the UUID prefix did not match.
            val map = TLVAdvertismentData.parseRawData(serviceData ?: return)

            // The device is not connected until the callback calls connect(). cancel() only logs.
            communicationCallback.advertismentReceived(map, result.rssi, result.device.address,
                    object : ConnectionContinuation {
                        override fun connect() {
                            connectTo(map, result.device)
                        }

                        override fun cancel() {
                            LOG.debug("cancel connection")
                        }
                    })

        }
    }

    /**
     * Accepts only 16 bytes whose first four equal the fixed prefix, and returns the remaining 12
     * bytes (indices 4 to 15). Any other input gives null.
     */
    private fun extractAdvData(inputArray: ByteArray): ByteArray? {
        if(inputArray.size != 16)
            return null

        if(!byteArrayOf(152.toByte(), 51.toByte(), 228.toByte(), 177.toByte()).contentEquals(inputArray.copyOfRange(0,4)))
            return null

        return inputArray.copyOfRange(4,16)
    }

    /**
     * ByteBuffer writes big-endian by default, so the bytes follow the UUID's hex digits from left
     * to right.
     */
    private fun convertToBytes(uuid: UUID): ByteArray? {
        val buffer: ByteBuffer = ByteBuffer.wrap(ByteArray(16))
        buffer.putLong(uuid.mostSignificantBits)
        buffer.putLong(uuid.leastSignificantBits)
        return buffer.array()
    }

    /**
     * Synchronized so that two connect() calls cannot both see a null bluetoothGatt and open two
     * connections.
     */
    @Synchronized
    private fun connectTo(map: Map<TLVAdvertismentData.TAG, TLVAdvertismentData>, device: BluetoothDevice) {
        LOG.debug("Connect do device: " + device.name)
        // Data is taken from notifications only when the kioskType tag holds exactly one byte
        // equal to KioskType.commCtrl.
        if(map[TLVAdvertismentData.TAG.kioskType]?.value?.size == 1 && map[TLVAdvertismentData.TAG.kioskType]?.value?.get(0) == KioskType.commCtrl.value)
            fenmetixClientLogic.setUseNotificationForData(true)
        else
            fenmetixClientLogic.setUseNotificationForData(false)
        if (this@ClientBleInterface.bluetoothGatt == null) {
            // Scanning is stopped before connecting. The mode argument plays no part on the stop
            // path.
            scanLeDevice(STATE.STOP, 2)
            LOG.debug("onLeScan: CONNECT")


            // autoConnect is false, so this is a direct connection attempt. GATT events go to the
            // logic object's callback.
            bluetoothGatt = device.connectGatt(
                ctx,
                false,
                fenmetixClientLogic.getBLEGattCallback()
            )
        } else {
            LOG.debug("analyzeScanResults: bluetoothGatt != null")
        }
    }

    /**
     * Returns the integer resource rssiThreshold, or -60 when the resource is not found.
     */
    private fun getTXRssiThreshold(result: ScanResult): Int {
        var length: Int
        try {
            length = ctx.resources.getInteger(R.integer.rssiThreshold)
        } catch (e: Resources.NotFoundException) {
            length = -60;
        }
        return length
    }

    companion object {


        /**
         * Returns null instead of throwing when construction fails with a CoreLibException.
         */
        fun createBleInterface(context: Context): ClientCommunicationInterface? {
            try {
                return ClientBleInterface(context)
            } catch (e: CoreLibException) {
                LOG.warning("Client BLE not available: " + e.message)
                return null
            }

        }

        private val LOG = LoggerFactory.getLogger(ClientBleInterface::class.java)
    }
}
