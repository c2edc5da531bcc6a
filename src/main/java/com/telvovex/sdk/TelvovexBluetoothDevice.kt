/*
 * Wraps one scanned BLE advertisement as a locker device. The private constructor, reached through
 * create, decodes the manufacturer data into a BleDevice in one of two ways: by decrypting a
 * 16-byte AES block, or by parsing a protocol-buffers message. The getters then read that
 * BleDevice back. Actions such as connect, lock, unlock and the configuration and booking calls do
 * no Bluetooth work here; they check state and privilege on the shared TelvovexMobileSDK, store
 * request parameters on it and hand off to it. Because those parameters live on the SDK, each
 * setter call must precede executeOperation, and only one operation may run at a time.
 */
package com.telvovex.sdk

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import com.telvovex.protobuffer.PBBLEAdvertisementInfo
import com.telvovex.protobuffer.PBBLEAdvertisementInfoAccessDevice
import com.telvovex.protobuffer.PBBLEAdvertisementInfoEcoLock
import com.telvovex.sdk.entities.ILockerConfiguration
import com.telvovex.sdk.enums.LockerOperatingMode
import com.telvovex.sdk.enums.SDKPrivilege
import com.telvovex.sdk.models.ADManufacturerSpecific
import com.telvovex.sdk.models.BleDevice
import com.telvovex.sdk.utility.IntUtils
import com.telvovex.sdk.utility.KotlinUtils
import java.io.ByteArrayInputStream
import java.io.IOException
import java.math.BigInteger
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * A scanned Bluetooth device to read information from and to perform actions on.
 */
internal class TelvovexBluetoothDevice : ADManufacturerSpecific, ITelvovexBluetoothDevice {

    /**
     * Created on the first connect and reused afterwards; each connect puts the caller's callback
     * into it before it is registered on the shared BLE manager.
     */
    private var deviceCallback: DeviceCallback? = null
    /**
     * Set in the scanning constructor but null after unparceling. For that reason connect,
     * disconnect, getCurrentPrivilege and checkOperationAllowed fetch it again when null, and the
     * operation methods rely on checkOperationAllowed having done so before they cast it.
     */
    private var sdk: ITelvovexMobileSDK? = null
    /**
     * Holds every value decoded from the advertisement, plus the device, scan result and UUID set
     * later; it is the only state written to a Parcel.
     */
    private var bleDevice: BleDevice
    /**
     * Two-byte prefix the advertisement must start with; any other prefix makes parseAdvertisement
     * return without decoding, leaving only the factory id set.
     */
    private var advertisementHeader = byteArrayOf(3, 4)

    /**
     * Private constructor which is invoked by the factory method "create".
     */
    @Throws(IOException::class)
    private constructor(manufacturerId: Int, advertisementType: Int, data: ByteArray, rssi: Int) :
            super(manufacturerId, advertisementType, data, rssi) {
        bleDevice = BleDevice()
        bleDevice.setFactoryId(manufacturerId)
        // Fetched before parsing because the AES branch reads the advertisement key from the SDK
        // during parseAdvertisement.
        sdk = TelvovexMobileSDKFactory.getInstance()
        parseAdvertisement(data)
    }

    //region IParcelable

    constructor(parcel: Parcel) : super() {
        // Restores only the BleDevice: the advertisement is not parsed again, and sdk and
        // deviceCallback start out null. A null entry in the parcel throws NullPointerException
        // here.
        bleDevice = parcel.readParcelable(BleDevice::class.java.classLoader)!!
    }

    //endregion

    /**
     * Method to parse the advertisement data.
     * This method is called only once from the constructor!
     */
    @Throws(IOException::class)
    private fun parseAdvertisement(advertisement: ByteArray) {
        // create guarantees at least 22 bytes, so this range and the reads up to index 7 below
        // stay in bounds.
        val byteHeader = advertisement.copyOfRange(0, 2)
        if (!byteHeader.contentEquals(advertisementHeader)) return

        val hex2 = advertisement[2]

        // Renders byte 2 as eight binary digits, most significant first; masking with 0xFF keeps a
        // negative byte from producing 32 digits.
        val binary = String.format("%8s", Integer.toBinaryString(hex2.toInt() and 0xFF)).replace(' ', '0')

        // Characters 3 and 4 are bits 4 and 3 of the byte. For 0x10 the string is 00010000 and the
        // pair is 10, choosing the AES branch; for 0x08 it is 00001000 and the pair is 01,
        // choosing the protocol-buffers branch; any other pair decodes nothing.
        val deviceEncoding = binary.substring(3, 5)
        // AES-encrypted advertisement
        if (deviceEncoding == "10") {
            // Bytes 3 to 6 are read as a signed big-endian 32-bit value through BigInteger, so 00
            // 00 01 00 gives 256, and a first byte of 0x80 or above gives a negative site id.
            val byteRollingCode = advertisement.copyOfRange(3, 7)
            bleDevice.setActionType(1)
            bleDevice.setSiteId(BigInteger(byteRollingCode).toInt())

            val deviceTypeHex = advertisement[7]

            // Codes 0x01 to 0x04 keep their value, 0x06 to 0x0A move down by one to 5 to 9, and
            // 0x05 or any other code becomes 0.
            val deviceType = when (deviceTypeHex.toInt()) {
                0x01 -> 1
                0x02 -> 2
                0x03 -> 3
                0x04 -> 4
                0x06 -> 5
                0x07 -> 6
                0x08 -> 7
                0x09 -> 8
                0x0A -> 9
                else -> 0
            }
            bleDevice.setDeviceSubType(deviceType)

            // The encrypted block is taken from the end of the array, so its position depends on
            // the total advertisement length, not on a fixed offset.
            val encryptedAdvertisement = advertisement.copyOfRange(advertisement.size - 16, advertisement.size)

            // Decrypts in CBC mode with the SDK's advertisement key and a 16-byte array of zeros
            // as IV; one block in gives one block out, and the fixed offsets below index into that
            // 16-byte plaintext.
            val decodedAdvertisement = CryptoAes.CbcCrypto(
                CryptoAes.CbcCrypto.CryptMode.DECRYPT,
                IntUtils.toKeyBytes((sdk as TelvovexMobileSDK).getAdvertisementKey()),
                ByteArray(16)
            ).doFinal(encryptedAdvertisement)

            // The first two plaintext bytes form a big-endian number read through their hex text,
            // so bytes 01 2C become 012C and then 300.
            val byteLockerNumber = decodedAdvertisement.copyOfRange(0, 2)
            val hex = IntUtils.formatHex(IntUtils.toHex(byteLockerNumber))
            val lockerNumber = Integer.parseInt(hex, 16)
            bleDevice.setLockerNumber(lockerNumber)

            // Bytes 2 to 4 form a 24-bit count of minutes, so the value ranges from 0 to
            // 16,777,215.
            val byteAdvTime = decodedAdvertisement.copyOfRange(2, 5)
            val hexAdvTime = IntUtils.formatHex(IntUtils.toHex(byteAdvTime))
            val minute = Integer.parseInt(hexAdvTime, 16)

            // The minutes are added to a fixed base date in the device's default time zone; 1,500
            // minutes, for example, lands one day and one hour after the base.
            val calendar = GregorianCalendar(2007, Calendar.JANUARY, 1)
            calendar.add(Calendar.MINUTE, minute)

            bleDevice.setLockTime(calendar.time)

            val byteFlags = decodedAdvertisement.copyOfRange(5, 7)
            // An all-zero flag pair is skipped, so the status, alarm, door and operating-mode
            // fields then keep whatever defaults BleDevice has.
            if (!byteFlags.contentEquals(kotlin.byteArrayOf(0x00, 0x00))) {
                val bytes = KotlinUtils.reorderBytes(byteFlags)
                // The reordered pair becomes one 16-character binary string, first byte first,
                // each byte zero-padded to eight digits.
                val value = StringBuilder()
                for (byteElement in bytes) {
                    value.append(
                        String.format(
                            "%8s",
                            Integer.toBinaryString(byteElement.toInt() and 0xFF)
                        ).replace(' ', '0')
                    )
                }

                val bits = MutableList(value.length) { 0.toByte() }

                for (i in 0 until value.length) {
                    bits[i] = if (value[i] == '0') 0.toByte() else 1.toByte()
                }
                // After reversal, index i holds bit i of the 16-bit value whose high byte is the
                // first reordered byte. Example: reordered bytes 00 05 give 0000000000000101, so
                // flagByte[0] is 1, flagByte[1] is 0 and flagByte[2] is 1.
                val flagByte = bits.toByteArray().reversedArray()

                // Bit 0 becomes the locker status flag and bit 1 the locker state; for the 00 05
                // example these are 1 and 0.
                val lockerStatusPart = if (flagByte[0].toInt() == 0) 0 else 1
                val lockerStatusPartNowa = if (flagByte[1].toInt() == 0) 0 else 1
                bleDevice.setLockerStatusFlag(lockerStatusPart)
                bleDevice.setLockerState(lockerStatusPartNowa)

                // Bits 4 to 7 are read as four independent booleans, each true when its bit is
                // set.
                val batteryAlarm = flagByte[4].toInt() != 0
                val batteryCheckInProgress = flagByte[5].toInt() != 0
                val breakIn = flagByte[6].toInt() != 0
                val timeIncorrect = flagByte[7].toInt() != 0

                bleDevice.setBatteryAlarm(batteryAlarm)
                bleDevice.setBatteryCheckInProgress(batteryCheckInProgress)
                bleDevice.setBreakInAlarm(breakIn)
                bleDevice.setTimeIncorrect(timeIncorrect)

                // Bits 2 and 3 are copied as a pair, lower bit first: [0,0] gives 0, [0,1] gives
                // 1, [1,0] gives 2 and [1,1] gives 3. In the 00 05 example only bit 2 is set, so
                // the door state is 2.
                val doorStatus = ByteArray(2)
                flagByte.copyInto(doorStatus, 0, 2, 4)

                val doorState = when {
                    doorStatus.contentEquals(kotlin.byteArrayOf(0x00, 0x00)) -> 0
                    doorStatus.contentEquals(kotlin.byteArrayOf(0x00, 0x01)) -> 1
                    doorStatus.contentEquals(kotlin.byteArrayOf(0x01, 0x00)) -> 2
                    else -> 3
                }
                bleDevice.setDoorState(doorState)

                val accessMode = ByteArray(2)
                // Bits 8 and 9, the two lowest bits of the first reordered byte, select the
                // operating mode in the same lower-bit-first order.
                flagByte.copyInto(accessMode, 0, 8, 10)


                // Since every bit is 0 or 1, the four listed pairs cover all inputs; the else
                // branch only makes the when expression complete.
                val operatingMode = when {
                    accessMode.contentEquals(kotlin.byteArrayOf(0x00, 0x00)) -> LockerOperatingMode.FREE_LOCKER
                    accessMode.contentEquals(kotlin.byteArrayOf(0x00, 0x01)) -> LockerOperatingMode.FREE_LOCKER_UNIQUE
                    accessMode.contentEquals(kotlin.byteArrayOf(0x01, 0x00)) -> LockerOperatingMode.PERSONAL_LOCKER
                    accessMode.contentEquals(kotlin.byteArrayOf(0x01, 0x01)) -> LockerOperatingMode.PERSONAL_LOCKER_EXPIRY
                    else -> LockerOperatingMode.FREE_LOCKER
                }

                bleDevice.setOperatingMode(operatingMode)
            }
        } else if (deviceEncoding == "01") {
            // 2 header bytes plus at least 24 bytes of payload
            if (advertisement.size < 2 + 24) {
                throw IOException("The byte sequence cannot be parsed as a ucode.")
            }

            // The stream starts at byte 2, so its first read returns the same byte whose bits
            // chose this branch.
            val byteBuffer = advertisement.copyOfRange(2, advertisement.size)
            val stream = ByteArrayInputStream(byteBuffer)

            // Shifting right by 3 and masking with 3 takes bits 4 and 3, the same pair tested
            // above. The pair 01 gives 1, so every input that reaches this point passes this
            // check.
            val ucodeSyntax = (stream.read() shr 3) and 3
            if (ucodeSyntax != 1) {
                throw IllegalArgumentException("The encoding type should be Google Protocol Buffers")
            }

            // Parses all remaining bytes, up to the end of the array, as one message; malformed
            // data raises the protobuf parser's exception, which is an IOException.
            val advInfo = PBBLEAdvertisementInfo.PB_BLE_AdvertisementInfo.parseFrom(stream)

            if (!advInfo.hasDeviceType()) {
                throw IOException("Wrong or missing device type")
            }
            if (!advInfo.hasDeviceSpecificData()) {
                throw IOException("The device specific data are mandatory")
            }

            // The device-specific data is a nested serialized message whose type follows
            // deviceType; any other device type leaves only the factory id set.
            if (advInfo.deviceType == PBBLEAdvertisementInfo.PB_BLE_AdvertisementInfo.DeviceType.ECO_LOCK) {
                val advLockData = PBBLEAdvertisementInfoEcoLock.PB_BLE_AdvertisementInfoEcoLock.parseFrom(
                    advInfo.deviceSpecificData
                )
                bleDevice.setLockerNumber(advLockData.lockerNumber)
                bleDevice.setBatteryStatus(advLockData.batteryStatus)
                bleDevice.setSiteId(advInfo.siteId)
                bleDevice.setActionType(0)

                // Locker state is written only when the field is present. Unknown enum values map
                // to 4, the same value getLockerState returns when BleDevice holds none.
                if (advLockData.hasLockerState()) {
                    val lockerState = when (advLockData.lockerState) {
                        PBBLEAdvertisementInfoEcoLock.PB_BLE_AdvertisementInfoEcoLock.LOCKER_STATE.MASTER_LOCKED -> 3
                        PBBLEAdvertisementInfoEcoLock.PB_BLE_AdvertisementInfoEcoLock.LOCKER_STATE.MASTER_UNLOCKED -> 2
                        PBBLEAdvertisementInfoEcoLock.PB_BLE_AdvertisementInfoEcoLock.LOCKER_STATE.USER_LOCKED -> 1
                        PBBLEAdvertisementInfoEcoLock.PB_BLE_AdvertisementInfoEcoLock.LOCKER_STATE.USER_UNLOCKED -> 0
                        else -> 4
                    }
                    bleDevice.setLockerState(lockerState)
                }
            } else if (advInfo.deviceType == PBBLEAdvertisementInfo.PB_BLE_AdvertisementInfo.DeviceType.ACCESS_DEVICE) {
                bleDevice.setActionType(2)
                bleDevice.setSiteId(advInfo.siteId)

                val pbAccessDevInfo =
                    PBBLEAdvertisementInfoAccessDevice.PB_BLE_AdvertisementInfoAccessDevice.parseFrom(
                        advInfo.deviceSpecificData
                    )
                // For access devices the device address is stored in the locker-number field, and
                // the serial-number bytes are stored as hex text.
                bleDevice.setLockerNumber(pbAccessDevInfo.deviceAddress)
                bleDevice.setBatteryStatus(pbAccessDevInfo.batteryStatus)
                bleDevice.setDeviceState(pbAccessDevInfo.deviceState)
                bleDevice.setUpdateCounter(pbAccessDevInfo.updateCounter)
                bleDevice.setFirmwareInfo(pbAccessDevInfo.fwInfo)
                bleDevice.setSerialNumber(IntUtils.toHex(pbAccessDevInfo.serialNumber.toByteArray()))
            }
        }
    }

    /**
     * Establish a connection to the located TelvovexBluetoothDevice.
     * Nothing is done if a connection already exists.
     * @param context application context
     * @param callback the method to return the connection state
     */
    override fun connect(context: Application?, callback: ILockDeviceCallback?) {
        // If the shared SDK already reports a connection, the call returns before any argument
        // checks, so a null context or callback goes unreported in that case.
        if ((TelvovexMobileSDKFactory.getInternalInstance() as TelvovexMobileSDK?)?.isConnected() == true) return
        if (context == null) throw EcoConnectException(ErrorCode.MISSING_ARGUMENT)
        if (callback == null) throw EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED)
        if(sdk == null) sdk = TelvovexMobileSDKFactory.getInstance()


        val authenticationKey = (sdk as TelvovexMobileSDK).getAuthenticationKey()
        val cryptoKey = (sdk as TelvovexMobileSDK).getCryptoKey()
        // Both the authentication key and the crypto key must be non-empty, and either one missing
        // is reported with the same error code.
        if (authenticationKey == null || authenticationKey.isEmpty()) throw EcoConnectException(ErrorCode.AUTHENTICATION_KEY_MISSING)
        if (cryptoKey == null || cryptoKey.isEmpty() ) throw EcoConnectException(ErrorCode.AUTHENTICATION_KEY_MISSING)
        if (deviceCallback == null) deviceCallback = DeviceCallback(this)
        // A factory id mismatch is reported through callback.onError and returns without
        // connecting, unlike the checks above, which throw.
        if ((sdk as TelvovexMobileSDK).getFactoryId() != bleDevice.getFactoryId()) {
            val error = ErrorCode.DIFFERENT_FACTORY_ID
            callback.onError(this, error.getErrorMessage(), error)
            return
        }


        // The callback is updated before deviceCallback is handed to the BLE manager, so events
        // from this attempt reach the newest caller. The connect request retries up to 3 times
        // with a 100 ms delay and uses a direct connection. It is only queued, so its result
        // arrives later through deviceCallback, after onConnectRequested has already run.
        deviceCallback!!.setCallback(callback)

        (sdk as TelvovexMobileSDK).getBleManager().setGattCallbacks(deviceCallback!!)
        (sdk as TelvovexMobileSDK).getBleManager()
            .connect(bleDevice.getDevice())
            .retry(3, 100)
            .useAutoConnect(false)
            .enqueue()
        (sdk as TelvovexMobileSDK).onConnectRequested()

    }

    /**
     * Two devices are equal when their BleDevice UUIDs are equal; advertisement contents are not
     * compared.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is TelvovexBluetoothDevice) return bleDevice.getUuid().equals(other.bleDevice.getUuid())
        else false
    }

    /**
     * Lock the locker.
     * @param sessionId The TCL session id for the specific user
     * @param callback callback with implemented onLockerOperationComplete
     */
    override fun lock(sessionId: ByteArray?, callback: ILockOperationCallback) {
        // Checks run in order: shared-state checks, then the session id, then the privilege gate,
        // which here rejects CONFIG_ONLY. Request type, target state and session id are stored on
        // the shared SDK before executeOperation reads them.
        this.checkOperationAllowed(callback)
        if (sessionId == null) throw EcoConnectException(ErrorCode.MISSING_ARGUMENT)
        if ((sdk as TelvovexMobileSDK).getCurrentPrivilege() == SDKPrivilege.CONFIG_ONLY) throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        (sdk as TelvovexMobileSDK).setRequestType(1)
        (sdk as TelvovexMobileSDK).setTargetState(0)
        (sdk as TelvovexMobileSDK).setSessionId(sessionId)
        (sdk as TelvovexMobileSDK).executeOperation(callback, this)

    }

    /**
     * Read the advance configuration from the Locker.
     * The data is sent back to the caller via the specified callback.
     * @param sessionId The TCL session id for the specific user
     * @param callback callback with implemented onLockerOperationComplete
     */
    override fun readAdvanceConfiguration(sessionId: ByteArray?, callback: ILockOperationCallback) {
        this.checkOperationAllowed(callback)
        if (sessionId == null) throw EcoConnectException(ErrorCode.MISSING_ARGUMENT)
        // Reading configuration data is refused under OPERATE_ONLY, the reverse of the gate on
        // lock and unlock.
        if ((sdk as TelvovexMobileSDK).getCurrentPrivilege() == SDKPrivilege.OPERATE_ONLY) throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        (sdk as TelvovexMobileSDK).setRequestType(10)
        (sdk as TelvovexMobileSDK).setSessionId(sessionId)
        (sdk as TelvovexMobileSDK).executeOperation(callback, this)
    }

    /**
     * Read the booking entries from the locker.
     * @param sessionId The TCL session id for the specific user
     * @param listener the callback interface to deliver the result
     */
    override fun readBookings(sessionId: ByteArray?, listener: ILockOperationCallback) {
        this.checkOperationAllowed(listener)
        if (sessionId == null) throw EcoConnectException(ErrorCode.MISSING_ARGUMENT)
        // Same gate as the configuration reads: OPERATE_ONLY is rejected after the shared-state
        // and session checks.
        if ((sdk as TelvovexMobileSDK).getCurrentPrivilege() == SDKPrivilege.OPERATE_ONLY) throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        (sdk as TelvovexMobileSDK).setRequestType(7)
        (sdk as TelvovexMobileSDK).setSessionId(sessionId)
        (sdk as TelvovexMobileSDK).executeOperation(listener, this)
    }

    /**
     * Read the configuration from the locker.
     * @param sessionId The TCL session id for the specific user
     * @param callback the callback interface to deliver the result
     */
    override fun readConfiguration(sessionId: ByteArray?, callback: ILockOperationCallback) {
        this.checkOperationAllowed(callback)
        if (sessionId == null) throw EcoConnectException(ErrorCode.MISSING_ARGUMENT)
        // Only the request type differs from readAdvanceConfiguration; the SDK uses the stored
        // session id when the operation runs.
        if ((sdk as TelvovexMobileSDK).getCurrentPrivilege() == SDKPrivilege.OPERATE_ONLY) throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        (sdk as TelvovexMobileSDK).setRequestType(6)
        (sdk as TelvovexMobileSDK).setSessionId(sessionId)
        (sdk as TelvovexMobileSDK).executeOperation(callback, this)
    }

    /**
     * Unlock the locker.
     * @param sessionId The TCL session id for the specific user
     * @param callback callback with implemented onLockerOperationComplete
     */
    override fun unlock(sessionId: ByteArray?, callback: ILockOperationCallback) {
        // Same sequence as lock, with request type 0 and target state 1 where lock uses 1 and 0.
        this.checkOperationAllowed(callback)
        if (sessionId == null) throw EcoConnectException(ErrorCode.MISSING_ARGUMENT)

        if ((sdk as TelvovexMobileSDK).getCurrentPrivilege() == SDKPrivilege.CONFIG_ONLY) throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        (sdk as TelvovexMobileSDK).setRequestType(0)
        (sdk as TelvovexMobileSDK).setTargetState(1)
        (sdk as TelvovexMobileSDK).setSessionId(sessionId)
        (sdk as TelvovexMobileSDK).executeOperation(callback, this)
    }

    /**
     * Write a configuration into the locker system.
     * @param sessionId the TCL session id of the user
     * @param lockerCfg the configuration to send to the locker
     * @param callback the callback interface to deliver the transfer result
     */
    override fun writeConfiguration(sessionId: ByteArray?, lockerCfg: ILockerConfiguration, callback: ILockOperationCallback) {
        // The configuration object is stored on the shared SDK alongside the session id, so both
        // must be set before executeOperation starts the transfer.
        this.checkOperationAllowed(callback)
        if (sessionId == null) throw EcoConnectException(ErrorCode.MISSING_ARGUMENT)
        if ((sdk as TelvovexMobileSDK).getCurrentPrivilege() == SDKPrivilege.OPERATE_ONLY) throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        (sdk as TelvovexMobileSDK).setRequestType(5)
        (sdk as TelvovexMobileSDK).setSessionId(sessionId)
        (sdk as TelvovexMobileSDK).setLockerConfiguration(lockerCfg)
        (sdk as TelvovexMobileSDK).executeOperation(callback, this)
    }

    /**
     * Shared guard for every operation. It requires a callback, fetches the SDK if needed, and
     * then requires a valid licence, an open connection and no running operation, throwing at the
     * first failure.
     */
    private fun checkOperationAllowed(callback: ILockOperationCallback?) {
        if (callback == null) throw EcoConnectException(ErrorCode.CALLBACK_NOT_INITIALIZED)
        if(sdk == null) sdk = TelvovexMobileSDKFactory.getInstance()

        if (!(sdk as TelvovexMobileSDK).isLicenceValid()) throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        if (!(sdk as TelvovexMobileSDK).isConnected()) throw EcoConnectException(ErrorCode.DEVICE_NOT_CONNECTED)
        if ((sdk as TelvovexMobileSDK).isOperationRunning()) throw EcoConnectException(ErrorCode.CONCURRENT_OPERATION_NOT_ALLOWED)
    }

    /**
     * Rejects CONFIG_ONLY, OPERATE_CONFIG_ONLY and OPERATE_ONLY, so only other privilege levels
     * reach the SDK; the same gate precedes each remaining delegated operation below.
     */
    override fun authenticate(operationCallback: ILockOperationCallback) {
        checkOperationAllowed(operationCallback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).authenticate(operationCallback)
    }

    /**
     * Uses the internal instance without creating one, so it does nothing when no SDK exists yet.
     */
    override fun cancelCurrentOperation() {
        (TelvovexMobileSDKFactory.getInternalInstance() as TelvovexMobileSDK?)?.cancelCurrentOperation()
    }

    /**
     * Passes straight through to the SDK after the shared checks and the three-level privilege
     * gate.
     */
    override fun cardnetDeviceInfo(callback: ILockOperationCallback) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).cardnetDeviceInfo(callback)
    }

    /**
     * The external-session flag and booking count go to the SDK unchanged and are not validated
     * here.
     */
    override fun commitBookingRequest(
        callback: ILockOperationCallback,
        externalSession: Boolean,
        bookingCount: Int
    ) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).commitBookingRequest(callback, externalSession, bookingCount)
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the BleDevice; the parcel constructor reads it back in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(bleDevice, flags)
    }

    /**
     * Queues a disconnect request on the shared BLE manager; the method returns without waiting
     * for it to complete.
     */
    override fun disconnect() {
        if(sdk == null) sdk = TelvovexMobileSDKFactory.getInstance()
        (sdk as TelvovexMobileSDK).getBleManager().disconnect().enqueue()
    }

    override fun getActionType(): Int {
        // Returns -1 when BleDevice holds no action type, which is the case when the advertisement
        // prefix did not match.
        return bleDevice.getActionType() ?: -1
    }

    override fun getAdvertisementTime(): Date {
        return bleDevice.getAdvertisementTime()
    }

    override fun getAdvertisementType(): Int {
        return bleDevice.getAdvertisementType() ?: 0
    }

    override fun getBatteryStatus(): Int {
        return bleDevice.getBatteryStatus()
    }

    /**
     * Every argument is forwarded unchanged to the SDK after the shared checks and the privilege
     * gate.
     */
    override fun getConfigRequest(
        callback: ILockOperationCallback,
        sessionId: String,
        maxByteCount: Int,
        currentPos: ByteArray,
        cfgType: Int,
        cfgOptions: ByteArray
    ) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).getConfigRequest(
            callback,
            sessionId,
            maxByteCount,
            currentPos,
            cfgType,
            cfgOptions
        )
    }

    override fun getConfigResponse(callback: ILockOperationCallback) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }
    }

    /**
     * Fetches the SDK first if needed, since this can be called on an unparceled device before any
     * other method.
     */
    override fun getCurrentPrivilege(): SDKPrivilege {
        if(sdk == null) sdk = TelvovexMobileSDKFactory.getInstance()
        return (sdk as TelvovexMobileSDK).getCurrentPrivilege()
    }

    override fun getDevice(): BluetoothDevice {
        return bleDevice.getDevice()
    }

    override fun getDeviceType(): Int {
        return 1
    }

    override fun getDoorState(): Int {
        return bleDevice.getDoorState()
    }

    /**
     * Formats the factory id as lower-case hex without padding, so 255 gives ff.
     */
    override fun getFactoryId(): String {
        return Integer.toHexString(bleDevice.getFactoryId())
    }

    /**
     * Unlike the other delegated calls, this one has no privilege gate; only the shared checks run
     * before request type 4 is stored and executed.
     */
    override fun getInfo(callback: ILockOperationCallback) {
        checkOperationAllowed(callback)

        (sdk as TelvovexMobileSDK).setRequestType(4)
        (sdk as TelvovexMobileSDK).executeOperation(callback, this)
    }

    override fun getLockTimeUTC(): Date {
        return bleDevice.getLockTimeUTC()
    }

    override fun getLockerNumber(): Int {
        return bleDevice?.getLockerNumber() ?: -1
    }

    override fun getLockerState(): Int {
        return bleDevice.getLockerState() ?: 4
    }

    override fun getOperatingMode(): LockerOperatingMode? {
        return bleDevice.getOperatingMode()
    }

    override fun getScanResult(): ScanResult {
        return bleDevice.getScanResult()
    }

    /**
     * Delegates the state read to the SDK after the shared checks and the privilege gate.
     */
    override fun getState(callback: ILockOperationCallback) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).getState(callback)
    }

    override fun getUuid(): String {
        return bleDevice.getUuid()
    }

    override fun isBatteryAlarm(): Boolean {
        return bleDevice.isBatteryAlarm()
    }

    override fun isBreakInAlarm(): Boolean {
        return bleDevice.isBreakInAlarm()
    }

    /**
     * Asks the internal instance without creating one, so this is false when no SDK exists.
     */
    override fun isConnected(): Boolean {
        return (TelvovexMobileSDKFactory.getInternalInstance() as TelvovexMobileSDK?)?.isConnected() == true
    }

    /**
     * Returns false when no SDK instance exists, matching isConnected.
     */
    override fun isOperationRunning(): Boolean {
        return (TelvovexMobileSDKFactory.getInternalInstance() as TelvovexMobileSDK?)?.isOperationRunning() ?: false
    }

    override fun isTimeIncorrect(): Boolean {
        return bleDevice.isTimeIncorrect()
    }

    /**
     * Mirrors commitBookingRequest: same checks and gate, with the arguments forwarded unchanged.
     */
    override fun readBookingRequest(
        callback: ILockOperationCallback,
        externalSession: Boolean,
        bookingCount: Int
    ) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).readBookingRequest(callback, externalSession, bookingCount)
    }

    override fun readDateTime(callback: ILockOperationCallback) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).readDateTime(callback)
    }

    /**
     * The coding bytes and address count go to the SDK unchanged, as in setBlackList.
     */
    override fun removeBlackList(
        callback: ILockOperationCallback,
        coding: ByteArray,
        adrCount: Int
    ) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).removeBlackList(callback, coding, adrCount)
    }

    override fun setAdvertisementTime(advertisementTime: Date) {
        bleDevice.setAdvertisementTime(advertisementTime)
    }

    override fun setBlackList(callback: ILockOperationCallback, coding: ByteArray, adrCount: Int) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).setBlackList(callback, coding, adrCount)
    }

    /**
     * Forwards the id, position and type bytes unchanged after the shared checks and the privilege
     * gate.
     */
    override fun setConfigRequest(
        callback: ILockOperationCallback,
        id: String,
        currentPOs: ByteArray,
        cfgType: ByteArray
    ) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).setConfigRequest(callback, id, currentPOs, cfgType)
    }

    /**
     * Delegates to the SDK with the same checks and gate as readDateTime.
     */
    override fun setDateTimeRequest(operationCallback: ILockOperationCallback) {
        checkOperationAllowed(operationCallback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).setDateTimeRequest(operationCallback)
    }

    override fun setDevice(device: BluetoothDevice) {
        bleDevice.setDevice(device)
    }

    override fun setLockerNumber(lockerNumber: Int) {
        bleDevice.setLockerNumber(lockerNumber)
    }

    override fun setLockerState(lockerState: Int) {
        // Locks on the class object, so this write is serialized across all instances, not just
        // this one.
        synchronized(TelvovexBluetoothDevice::class.java) {
            bleDevice.setLockerState(lockerState)
        }
    }

    override fun setScanResult(scanResult: ScanResult) {
        bleDevice.setScanResult(scanResult)
    }

    override fun setUuid(uuid: String) {
        bleDevice.setUuid(uuid)
    }


    /**
     * Delegates the connection test to the SDK after the shared checks and the privilege gate.
     */
    override fun testConnection(callback: ILockOperationCallback) {
        checkOperationAllowed(callback)

        val currentPrivilege = (sdk as TelvovexMobileSDK).getCurrentPrivilege()

        if (currentPrivilege == SDKPrivilege.CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_CONFIG_ONLY
            || currentPrivilege == SDKPrivilege.OPERATE_ONLY
        ) {
            throw EcoConnectException(ErrorCode.INVALID_LICENCE)
        }

        (sdk as TelvovexMobileSDK).testConnection(callback)
    }

    companion object {
        /**
         * Static factory method to create a new TelvovexBluetoothDevice instance.
         * Returns null if the data is missing or shorter than 22 bytes.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun create(
            manufacturerId: Int,
            advertisementType: Int,
            data: ByteArray?,
            rssi: Int
        ): TelvovexBluetoothDevice? {
            // Null or data under 22 bytes gives null rather than an exception; longer data still
            // goes through parseAdvertisement, which can throw for the protocol-buffers encoding.
            return if (data == null || data.size < 22) {
                null
            } else {
                TelvovexBluetoothDevice(manufacturerId, advertisementType, data, rssi)
            }

        }

        //region IParcelable
        @JvmField
        val CREATOR: Parcelable.Creator<TelvovexBluetoothDevice?> =
            object : Parcelable.Creator<TelvovexBluetoothDevice?> {
                // Delegates to the parcel constructor, so the resulting device has no SDK
                // reference until one of the lazy lookups runs.
                override fun createFromParcel(`in`: Parcel): TelvovexBluetoothDevice? {
                    return TelvovexBluetoothDevice(`in`)
                }

                override fun newArray(size: Int): Array<TelvovexBluetoothDevice?> {
                    return arrayOfNulls<TelvovexBluetoothDevice>(size)
                }
            }
        //endregion
    }
}
