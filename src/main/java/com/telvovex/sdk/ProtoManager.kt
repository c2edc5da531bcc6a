/*
 * Converts protobuf messages read from a locker device into the SDK's entity objects. The device
 * configuration becomes a LockerConfiguration, device info becomes an IAdvanceConfiguration, and a
 * bookings list becomes Booking objects. Each method reads the generated protobuf getters and
 * builds a fresh result. Enum fields are passed on as their numbers, sometimes mapped to SDK enums
 * through forValue. Byte fields become hex text through IntUtils, and timestamps go through
 * DateTime setters. The object holds no state, so the methods can be called in any order.
 */
package com.telvovex.sdk

import android.text.TextUtils
import com.telvovex.protobuffer.PBDeviceBookings
import com.telvovex.protobuffer.PBDeviceConfig
import com.telvovex.protobuffer.PBDeviceDeviceInfo
import com.telvovex.sdk.entities.DateTime
import com.telvovex.sdk.entities.IAdvanceConfiguration
import com.telvovex.sdk.entities.IFreeLockerConfig
import com.telvovex.sdk.entities.ISO15693Config
import com.telvovex.sdk.enums.EncryptionMode
import com.telvovex.sdk.enums.FileCommunicationMode
import com.telvovex.sdk.enums.FileType
import com.telvovex.sdk.enums.KeyNumber
import com.telvovex.sdk.enums.LockerType
import com.telvovex.sdk.utility.IntUtils

internal object ProtoManager {
    /**
     * Lets Java callers reach the singleton as ProtoManager.getInstance(); it just returns the
     * object itself.
     */
    @JvmStatic
    fun getInstance(): ProtoManager = this
    /**
     * Maps the lock7000 section of the device config into a new LockerConfiguration, and takes the
     * device clock from the generic section. RFID sub-configs are filled only for the standards
     * the device reports as enabled. For disabled standards those settings keep whatever
     * LockerConfiguration holds by default.
     */
    fun toLockerConfiguration(config: PBDeviceConfig.PB_Device_Config): LockerConfiguration {
        val lockerConfiguration = LockerConfiguration()
        // Misc
        lockerConfiguration.lockerNumber = config.lock7000.lockerNumber
        lockerConfiguration.lockerOperationMode =
            config.lock7000.operatingMode.number
        // The configuration is brand new, so an existing free-locker object is reused only if
        // LockerConfiguration creates one itself. Otherwise a FreeLockerParameters is created and
        // attached before its fields are set.
        var freeLockerParameters: IFreeLockerConfig? = lockerConfiguration.freeLockerParameter
        if (freeLockerParameters == null) {
            freeLockerParameters = FreeLockerParameters()
            lockerConfiguration.freeLockerParameter = freeLockerParameters
        }
        freeLockerParameters.timeLimitMode = config.lock7000.useTimeLimit.number
        freeLockerParameters.setTimeLimit(config.lock7000.timeLimit.toLong())
        freeLockerParameters.timeInterruptTime = config.lock7000.timeLimitInterrupt
        freeLockerParameters.isCardValidityDateRequired =
            config.lock7000.cardValidityDateRequired
        // The auto-unlock time arrives as a count of minutes and is wrapped in a DateTime through
        // its totalMinutes setter.
        val dateTime = DateTime()
        dateTime.totalMinutes = config.lock7000.autoUnlockTime
        lockerConfiguration.autoUnlockTime = dateTime
        lockerConfiguration.isAlarmMode = config.lock7000.enableAlarm
        lockerConfiguration.isBeeperMode = config.lock7000.enableAcusticFeedback
        lockerConfiguration.setAcousticAlarm(config.lock7000.enableAcousticAlarm)
        lockerConfiguration.isAutoCloseFreeLocker = config.lock7000.enableAutoCloseFreeLocker
        lockerConfiguration.slaveControllerWorkingMode =
            config.lock7000.slaveControllerWorkingMode.number

        // Personal locker
        val personalLockerConfig = PersonalLockConfig()
        personalLockerConfig.index = config.lock7000.indexPersonalLocker
        personalLockerConfig.lockWithoutCarrier = config.lock7000.enablePreLock
        personalLockerConfig.secureFlag = config.lock7000.enablePersonalLockerSecureFlag
        personalLockerConfig.gracePeriod = config.lock7000.lastOpenAtExpiredDate
        lockerConfiguration.personalLockConfig = personalLockerConfig

        //Master Cards
        val masterCards: MutableList<MasterCard> = ArrayList()
        for (card in config.lock7000.masterCardList) {
            val masterCard = MasterCard()
            val uid = IntUtils.toHexString(card.uid.toByteArray())
            // Strip zero padding; empty or unset (FFFFFFFF) slots are skipped
            val uidFixed =
                if (uid.endsWith("00000000")) uid.replace("00000000", "") else uid
            if (uidFixed.isNotEmpty() && !uidFixed.contains("FFFFFFFF")) {
                masterCard.uid = IntUtils.parseHexString(uidFixed)
                masterCard.group = 0
                masterCards.add(masterCard)
            }
        }
        lockerConfiguration.setMasterCards(masterCards)

        // Personal Cards
        val personalCards = ArrayList<PersonalCard>()
        for (pb_card in config.lock7000.personalLockerCardsList) {
            val personalCard = PersonalCard()
            val uid = IntUtils.toHexString(pb_card.uid.toByteArray())
            val uidFixed =
                if (uid.endsWith("00000000")) uid.replace("00000000", "") else uid
            if (uidFixed.isNotEmpty() && !uidFixed.contains("FFFFFFFF")) {
                val dateTimeIn = DateTime()
                dateTimeIn.setDateTime(pb_card.validFrom)
                val dateTimeOut = DateTime()
                dateTimeOut.setDateTime(pb_card.validTo)
                val addedToList = DateTime()
                addedToList.setDateTime(pb_card.addedToList)
                personalCard.uid = IntUtils.parseHexString(uidFixed)
                personalCard.dateTimeFrom = dateTimeIn
                personalCard.dateTimeTo = dateTimeOut
                personalCard.addedToList = addedToList
                personalCards.add(personalCard)
            }
        }
        lockerConfiguration.personalCards = personalCards

        // RFID standards
        lockerConfiguration.isRfidISO15693 =
            config.lock7000.enabledRfidStandards.enableISO15693
        lockerConfiguration.isRfidISO14443A =
            config.lock7000.enabledRfidStandards.enableISO14443A
        lockerConfiguration.isRfidInsideSecure =
            config.lock7000.enabledRfidStandards.enableINSIDESECURE

        val configRFID = config.lock7000.rfidConfig

        //ISO 14443A DESFire
        if (lockerConfiguration.isRfidISO14443A) {
            val desfireISO14443AConfig = DesfireISO14443AConfig()
            desfireISO14443AConfig.applicationId =
                IntUtils.toHexString(configRFID.mdfApplicationId.toByteArray())
            desfireISO14443AConfig.encryptionMode =
                EncryptionMode.forValue(configRFID.mdfEncMode.number)
            desfireISO14443AConfig.fileCommunicationMode =
                FileCommunicationMode.forValue(configRFID.mdfFileCommMode.number)
            desfireISO14443AConfig.fileNumber = configRFID.mdfFileNumber
            desfireISO14443AConfig.fileType =
                FileType.forValue(configRFID.mdfFileType.number)
            desfireISO14443AConfig.readKeyNumber = configRFID.mdfReadKeyNumber
            desfireISO14443AConfig.writeKeyNumber = configRFID.mdfWriteKeyNumber
            desfireISO14443AConfig.keySet =
                IntUtils.toHexString(configRFID.keySet.toByteArray())
            lockerConfiguration.setDesfireIso14443aConfig(desfireISO14443AConfig)

            // Classic
            val classicISO14443AConfig = ClassicISO14443AConfig()
            classicISO14443AConfig.readKey =
                KeyNumber.forValue(configRFID.mfcReadKeyNumber.number)
            classicISO14443AConfig.writeKey =
                KeyNumber.forValue(configRFID.mfcWriteKeyNumber.number)
            classicISO14443AConfig.sectorNumber = configRFID.mfcSectorNumber
            lockerConfiguration.setClassicIso14443aConfig(classicISO14443AConfig)
        }

        //ISO 15693
        if (lockerConfiguration.isRfidISO15693) {
            val configLock = config.lock7000

            // Iso 15693
            val iso15693Config = ISO15693Config()
            iso15693Config.certificateBlockNum = configLock.isoCertificateBlockNum
            iso15693Config.generalBlockNum = configLock.isoGeneralBlockNum
            iso15693Config.lockerBlockNum = configLock.isoLockerBlockNum
            lockerConfiguration.setISO15693Config(iso15693Config)
        }

        // Time
        val pbDateTime = config.generic.dateTime
        val time = DateTime()
        // The !! only asserts on the Java-typed getter. Generated protobuf getters return a
        // default message rather than null when a field is unset.
        time.setDateTimeWithoutMonthChange(pbDateTime!!)
        lockerConfiguration.lockerTime = time
        return lockerConfiguration
    }

    /**
     * Fills an AdvanceLockerConfiguration whose fields are mostly text. Byte fields pass through
     * toHexString and then formatHexString. Counters, temperature, battery values, antenna match
     * and production year and week become decimal strings.
     */
    fun toAdvanceConfiguration(pb_deviceInfo: PBDeviceDeviceInfo.PB_Device_Device_Info): IAdvanceConfiguration {

        val advanceLockerConfiguration = AdvanceLockerConfiguration()

        advanceLockerConfiguration.lockerType = LockerType.forValue(
            pb_deviceInfo.deviceType.number
        )
        advanceLockerConfiguration.hwVersion =
            IntUtils.formatHexString(IntUtils.toHexString(pb_deviceInfo.hwVersion.toByteArray()))
        advanceLockerConfiguration.fwVersion =
            IntUtils.formatHexString(IntUtils.toHexString(pb_deviceInfo.fwVersion.toByteArray()))
        advanceLockerConfiguration.productionYear =
            pb_deviceInfo.productionYear.toString()
        advanceLockerConfiguration.productionWeek =
            pb_deviceInfo.productionWeek.toString()
        advanceLockerConfiguration.blVersion = IntUtils.formatHexString(
            IntUtils.toHexString(
                pb_deviceInfo.blVersion.toByteArray()
            )
        )
        advanceLockerConfiguration.hardwareUidNum =
            pb_deviceInfo.hardwareUidNum.toString()
        advanceLockerConfiguration.serialNumber = IntUtils.formatHexString(
            IntUtils.toHexString(
                pb_deviceInfo.serialNumber.toByteArray()
            )
        )
        // manufacturerNum relies on field presence. An unset field gives a dash, while a set value
        // goes through the hex formatting like the other byte fields.
        advanceLockerConfiguration.manufacturerNum =
            if (pb_deviceInfo.hasManufacturerNum()) IntUtils.formatHexString(
                IntUtils.toHexString(
                    pb_deviceInfo.manufacturerNum.toByteArray()
                )
            ) else "-"
        advanceLockerConfiguration.lockEngineVers = IntUtils.formatHexString(
            IntUtils.toHexString(
                pb_deviceInfo.lockEngineVers.toByteArray()
            )
        )
        advanceLockerConfiguration.itemNumber =
            IntUtils.formatHexString(IntUtils.toHexString(pb_deviceInfo.itemNumber.toByteArray()))
        // Counters, sensor readings and the bv, tl, mc and bm blocks come from the nested
        // internalData message. If that message is unset, its default instance is read, so its
        // numbers show as zero.
        val pbInternalData = pb_deviceInfo.internalData
        advanceLockerConfiguration.deviceName = pb_deviceInfo.deviceName
        advanceLockerConfiguration.antMatch = pb_deviceInfo.antMatch.toString()
        advanceLockerConfiguration.cntActivation =
            pbInternalData.cntActivation.toString()
        advanceLockerConfiguration.cntLocking = pbInternalData.cntLocking.toString()
        advanceLockerConfiguration.cntActivationAbs =
            pbInternalData.cntActivationAbs.toString()
        advanceLockerConfiguration.cntLockingAbs =
            pbInternalData.cntLockingAbs.toString()
        advanceLockerConfiguration.tempInt = pbInternalData.tempInt.toString()
        advanceLockerConfiguration.bv =
            IntUtils.formatHexString(IntUtils.toHexString(pbInternalData.bv.toByteArray()))
        advanceLockerConfiguration.tl =
            IntUtils.formatHexString(IntUtils.toHexString(pbInternalData.tl.toByteArray()))
        advanceLockerConfiguration.mc =
            IntUtils.formatHexString(IntUtils.toHexString(pbInternalData.mc.toByteArray()))
        advanceLockerConfiguration.bm =
            IntUtils.formatHexString(IntUtils.toHexString(pbInternalData.bm.toByteArray()))

        var firmware = IntUtils.formatHexString(
            IntUtils.toHexString(
                pbInternalData.readerchipFwVersion.toByteArray()
            )
        )
        // Unlike the other hex fields, the reader chip firmware shows a dash whenever formatting
        // yields an empty string.
        if (TextUtils.isEmpty(firmware)) firmware = "-"
        advanceLockerConfiguration.readerchipFwVersion = firmware
        advanceLockerConfiguration.battIdle =
            pbInternalData.battIdle.toString()
        advanceLockerConfiguration.battIdleMa =
            pbInternalData.battIdleMa.toString()
        // Telemetry counters come from their own nested message and are stored as decimal strings.
        val pbTelemetryData = pb_deviceInfo.telemetryData
        advanceLockerConfiguration.cntLpcdWakeUp =
            pbTelemetryData.cntLpcdWakeUp.toString()
        advanceLockerConfiguration.cntActivationsLastLocking =
            pbTelemetryData.cntActivationsLastLocking.toString()
        advanceLockerConfiguration.durationLocked =
            pbTelemetryData.durationLocked.toString()
        advanceLockerConfiguration.daysSinceInitOperating =
            pbTelemetryData.daysSinceInitOperating.toString()

        return advanceLockerConfiguration
    }

    /**
     * Creates one Booking per protobuf entry, keeping the device's order, so an empty list gives
     * an empty result. Byte fields are copied out with toByteArray. The booking code and RFID
     * standard are passed as raw enum numbers for Booking's setters to interpret.
     */
    fun toBookingList(pb_bookings: PBDeviceBookings.PB_Device_Bookings_List): List<Booking> {
        val bookingList: MutableList<Booking> = ArrayList()
        for (bookingIn in pb_bookings.deviceBookingList) {
            val booking = Booking()
            booking.flag = bookingIn.flag
            booking.setBookingCode(bookingIn.code.number)
            val bookingTimeStamp = DateTime()
            // Booking timestamps use the same DateTime conversion as the locker clock in
            // toLockerConfiguration.
            bookingTimeStamp.setDateTimeWithoutMonthChange(bookingIn.timeStamp)
            booking.timeStamp = bookingTimeStamp
            booking.lockerNumber = bookingIn.lockerNumber
            booking.lockerGroup = bookingIn.lockerGroup
            booking.uid = bookingIn.uid.toByteArray()
            // Length fields are copied as sent rather than taken from the array sizes. This
            // applies to uid with uidLength and to cardNumber with cardNumberLength.
            booking.uidLength = bookingIn.uidLength
            booking.setRfidStandard(bookingIn.rfidStandard.number)
            booking.rfidCardType = bookingIn.rfidCardType
            booking.additionalData = bookingIn.additionalData.toByteArray()
            booking.rfu = bookingIn.rfu
            booking.cardNumber = bookingIn.cardNumber.toByteArray()
            booking.cardNumberLength = bookingIn.cardNumberLength
            booking.bookingNumber = bookingIn.bookingNumber
            bookingList.add(booking)
        }
        return bookingList
    }
}
