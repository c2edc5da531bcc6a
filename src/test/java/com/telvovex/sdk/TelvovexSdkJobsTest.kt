/*
 * Feeds advertisements through the SDK's scan callback and checks the devices it reports, in both
 * formats: one AES-encrypted and one protobuf. It also converts protobuf configuration, device
 * info and booking messages with ProtoManager. Finally it checks that lock and unlock throw
 * EcoConnectException with INVALID_LICENCE's message. scan is the shared path for the first and
 * last tests: it sets the site keys on the SDK instance, wraps the payload as manufacturer data in
 * a raw scan record, and calls onScanResult directly, so no Bluetooth scan runs. The encrypted
 * advertisements are built in the test with the same site key given to setSiteKeys.
 */
package com.telvovex.sdk

import android.bluetooth.BluetoothAdapter
import com.google.gson.Gson
import com.google.protobuf.ByteString
import com.telvovex.protobuffer.PBBLEAdvertisementInfo.PB_BLE_AdvertisementInfo
import com.telvovex.protobuffer.PBBLEAdvertisementInfoAccessDevice.PB_BLE_AdvertisementInfoAccessDevice
import com.telvovex.protobuffer.PBBLEAdvertisementInfoEcoLock.PB_BLE_AdvertisementInfoEcoLock
import com.telvovex.protobuffer.PBCommon.PB_DateTime
import com.telvovex.protobuffer.PBDeviceBookings.PB_Device_Bookings_List
import com.telvovex.protobuffer.PBDeviceConfig.PB_Device_Config
import com.telvovex.protobuffer.PBDeviceDeviceInfo.PB_Device_Device_Info
import com.telvovex.sdk.enums.BookingCode
import com.telvovex.sdk.enums.LockerOperatingMode
import com.telvovex.sdk.enums.LockerType
import com.telvovex.sdk.enums.RFIDStandard
import java.text.SimpleDateFormat
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import no.nordicsemi.android.support.v18.scanner.ScanRecord
import no.nordicsemi.android.support.v18.scanner.ScanResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TelvovexSdkJobsTest {
    /**
     * This hex key goes to setSiteKeys in scan and also into the aes helper below, so the SDK
     * decrypts with the key that encrypted.
     */
    private val siteKey = "00112233445566778899AABBCCDDEEFF"
    // Protobuf advertisement of an eco lock; field 15 (not read by the SDK) fills it to the 24 bytes the parser asks for
    private val ecoLock = byteArrayOf(3, 4, 0x08) + PB_BLE_AdvertisementInfo.newBuilder()
        .setDeviceType(PB_BLE_AdvertisementInfo.DeviceType.ECO_LOCK).setSiteId(12345)
        .setDeviceSpecificData(PB_BLE_AdvertisementInfoEcoLock.newBuilder().setLockerNumber(7).setBatteryStatus(87)
            .setLockerState(PB_BLE_AdvertisementInfoEcoLock.LOCKER_STATE.MASTER_LOCKED).build().toByteString())
        .build().toByteArray() + byteArrayOf(0x7A, 8) + ByteArray(8)
    /**
     * A shared timestamp for the configuration and the bookings. Its fields come back one for one
     * in lockerTime's JSON below.
     */
    private val time = PB_DateTime.newBuilder().setYear(2024).setMonth(5).setDay(17).setHour(10).setMinute(30).build()

    /** Hands a scan record holding [data] as manufacturer data to the SDK's scan callback; returns what it reports. */
    private fun scan(data: ByteArray): List<ITelvovexBluetoothDevice> {
        // the site's keys, as the app's bridge hands them on from the site's config
        TelvovexMobileSDKFactory.getInstance(RuntimeEnvironment.getApplication()).setSiteKeys(ByteArray(16), ByteArray(16), siteKey, 0xFFFF)
        // Builds one advertising data structure in the Bluetooth AD format. The length byte counts
        // the type byte 0xFF (manufacturer specific data), the two company-id bytes and the data,
        // hence data.size + 3. The data must stay under 253 bytes for that count to fit in a byte.
        val record = byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte()) + data
        // parseFromBytes is reached by reflection with access forced. It is static, so it is
        // invoked with a null receiver.
        val parse = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).apply { isAccessible = true }
        val found = mutableListOf<ITelvovexBluetoothDevice>()
        // Calls onScanResult directly with callback type 1, an RSSI of -60 and a zero timestamp.
        // found collects every device reported through onDeviceFound.
        LockScanCallback(object : ILockScanCallback {
            override fun onDeviceFound(device: ITelvovexBluetoothDevice) { found += device }
            override fun onScanFailed(errorCode: ErrorCode) {}
            override fun onScanComplete() {}
        }).onScanResult(1, ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:2A"),
            parse.invoke(null, record) as ScanRecord, -60, 0))
        // found is returned as soon as onScanResult returns, so only devices reported during that
        // call are counted.
        return found
    }

    @Test
    fun advertisementsOfBothFormatsBecomeDevices() {
        // AES: locker 42, lock time, flags 0x1B 0x03 (status flag, locked, door 1, battery alarm; personal locker with expiry)
        val aes = { plain: ByteArray -> Cipher.getInstance("AES/CBC/NoPadding").apply {
            // AES-CBC without padding needs whole 16-byte blocks, which is why each plaintext
            // below is 7 bytes plus 9 zero bytes. The key is the hex site key read two digits per
            // byte into 16 bytes.
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(siteKey.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), "AES"), IvParameterSpec(ByteArray(16)))
        }.doFinal(plain) }
        // The plain prefix followed by the single cipher block forms the manufacturer data. The
        // device address given in scan comes back as uuid.
        val lock = scan(byteArrayOf(3, 4, 0x10, 0, 0, 0x30, 0x39, 1) + aes(byteArrayOf(0, 42, 0, 5, 0xA0.toByte(), 0x1B, 0x03) + ByteArray(9))).single()
        assertEquals("C0:FF:EE:00:00:2A", lock.uuid)
        assertEquals(1, lock.actionType)
        assertEquals(42, lock.lockerNumber)
        assertEquals(1, lock.lockerState)
        assertTrue(lock.isBatteryAlarm)
        assertFalse(lock.isBreakInAlarm)
        assertEquals(LockerOperatingMode.PERSONAL_LOCKER_EXPIRY, lock.operatingMode)
        // High bits set in the header byte and the first flag byte: flags 0x85 0x01 (status flag, unlocked, door 2, time incorrect; personal locker)
        val other = scan(byteArrayOf(3, 4, 0x90.toByte(), 0, 0, 0x30, 0x39, 1) + aes(byteArrayOf(0, 43, 0, 5, 0xA0.toByte(), 0x85.toByte(), 0x01) + ByteArray(9))).single()
        // Against the first advertisement, the locker number is one higher, the state reads 0 and
        // the door reads 2, matching the flags in the comment above.
        assertEquals(listOf(43, 0, 2), listOf(other.lockerNumber, other.lockerState, other.doorState))
        assertEquals(LockerOperatingMode.PERSONAL_LOCKER, other.operatingMode)
        // 0x0005A0 minutes after the start of 2007
        assertEquals("2007-01-02 00:00", SimpleDateFormat("yyyy-MM-dd HH:mm").format(other.lockTimeUTC))

        // Protobuf, eco lock
        val eco = scan(ecoLock).single()
        // actionType is 0 here, while the encrypted advertisement gave 1 and the access device
        // below gives 2, so in these asserts it tells the three kinds apart.
        assertEquals(listOf(0, 7, 87, 3), listOf(eco.actionType, eco.lockerNumber, eco.batteryStatus, eco.lockerState))

        // Protobuf, access device
        val accessDevice = PB_BLE_AdvertisementInfo.newBuilder().setDeviceType(PB_BLE_AdvertisementInfo.DeviceType.ACCESS_DEVICE).setSiteId(12345)
            .setDeviceSpecificData(PB_BLE_AdvertisementInfoAccessDevice.newBuilder().setDeviceAddress(3).setBatteryStatus(90).setDeviceState(1)
                .setUpdateCounter(4).setFwInfo(258).setSerialNumber(ByteString.copyFrom(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8))).build().toByteString())
            .build().toByteArray()
        val access = scan(byteArrayOf(3, 4, 0x08) + accessDevice).single()
        // The access device's deviceAddress is reported as lockerNumber.
        assertEquals(listOf(2, 3, 90), listOf(access.actionType, access.lockerNumber, access.batteryStatus))
    }

    @Test
    fun protoManagerConvertsConfigurationDeviceInfoAndBookings() {
        val config = ProtoManager.toLockerConfiguration(PB_Device_Config.newBuilder()
            .setLock7000(PB_Device_Config.Lock7000.newBuilder().setLockerNumber(42).setOperatingMode(PB_Device_Config.OperatingMode.PERSONAL_LOCKER)
                .setAutoUnlockTime(480).setEnableAlarm(true)
                .addMasterCard(PB_Device_Config.MasterCard.newBuilder().setUid(ByteString.copyFrom(byteArrayOf(4, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte(), 0, 0, 0, 0))))
                .addMasterCard(PB_Device_Config.MasterCard.newBuilder().setUid(ByteString.copyFrom(ByteArray(4) { -1 })))
                .addPersonalLockerCards(PB_Device_Config.PersonalLockerCard.newBuilder().setUid(ByteString.copyFrom(byteArrayOf(1, 2, 3, 4))).setValidFrom(time))
                .setEnabledRfidStandards(PB_Device_Config.EnabledRfidStandards.newBuilder().setEnableISO14443A(true)))
            .setGeneric(PB_Device_Config.Generic.newBuilder().setDateTime(time)).build())
        assertEquals(42, config.lockerNumber)
        // The PERSONAL_LOCKER mode comes out as the number 2.
        assertEquals(2, config.lockerOperationMode)
        assertEquals(480, config.autoUnlockTimeMinutes)
        assertTrue(config.isAlarmMode)
        // Two master cards go in and one comes out. The 8-byte UID with four trailing zeros
        // appears as its first four bytes in upper-case hex, and the UID of four 0xFF bytes does
        // not appear.
        assertEquals(listOf("04A1B2C3"), config.masterCards.map { (it as MasterCard).hexUID })
        assertEquals(1, config.personalCards.size)
        assertTrue(config.isRfidISO14443A)
        // Gson writes lockerTime's fields in order. second and totalMinutes are expected as 0, and
        // the message set neither.
        assertEquals("""{"year":2024,"month":5,"day":17,"hour":10,"minute":30,"second":0,"totalMinutes":0}""", Gson().toJson(config.lockerTime))

        val info = ProtoManager.toAdvanceConfiguration(PB_Device_Device_Info.newBuilder().setDeviceType(PB_Device_Device_Info.DeviceType.ECO_LOCK)
            .setFwVersion(ByteString.copyFrom(byteArrayOf(1, 2, 3))).setDeviceName("Locker 42")
            .setInternalData(PB_Device_Device_Info.InternalData.newBuilder().setCntLocking(1234)).build()) as AdvanceLockerConfiguration
        assertEquals(LockerType.ECO_LOCK, info.lockerType)
        // Firmware bytes print as two-digit hex joined by spaces. manufacturerNum, which the
        // message never sets, reads "-".
        assertEquals("01 02 03", info.fwVersion)
        assertEquals("-", info.manufacturerNum)
        // The locking counter comes back as its decimal string.
        assertEquals("1234", info.cntLocking)
        assertEquals("Locker 42", info.deviceName)

        val booking = PB_Device_Bookings_List.DeviceBooking.newBuilder().setCode(PB_Device_Bookings_List.BookingCode.USER_LOCKED).setTimeStamp(time)
            .setLockerNumber(42).setRfidStandard(PB_Device_Bookings_List.RfidStandard.ISO14443A).setBookingNumber(1)
        val bookings = ProtoManager.toBookingList(PB_Device_Bookings_List.newBuilder().addDeviceBooking(booking)
            .addDeviceBooking(booking.setCode(PB_Device_Bookings_List.BookingCode.USER_UNLOCKED).setBookingNumber(2)).build())
        assertEquals(listOf(BookingCode.USER_LOCKED, BookingCode.USER_UNLOCKED), bookings.map { it.bookingCode })
        assertEquals(listOf(1, 2), bookings.map { it.bookingNumber })
        assertEquals(RFIDStandard.ISO14443A, bookings[0].rfidStandard)
    }

    @Test
    fun lockAndUnlockAreRefusedWithoutLicence() {
        val device = scan(ecoLock).single()
        val callback = object : ILockOperationCallback {
            // Both callbacks throw, so the test fails if the SDK answers through them instead of
            // throwing from the call itself.
            override fun onSuccess(response: Response) = throw AssertionError("no licence, no success")
            override fun onFailed(errorCode: ErrorCode) = throw AssertionError("refused before any request")
        }
        for (operation in listOf<() -> Unit>({ device.unlock(byteArrayOf(1, 2, 3, 4), callback) }, { device.lock(byteArrayOf(1, 2, 3, 4), callback) })) {
            // runCatching catches the exception that lock or unlock throws synchronously.
            val refused = runCatching(operation).exceptionOrNull()
            assertTrue(refused is EcoConnectException)
            // The exception's message equals INVALID_LICENCE's errorMessage.
            assertEquals(ErrorCode.INVALID_LICENCE.errorMessage, refused!!.message)
        }
    }
}
