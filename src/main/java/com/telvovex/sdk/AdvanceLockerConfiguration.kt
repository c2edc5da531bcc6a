/*
 * A plain holder with one mutable nullable property per lock detail, each null until a caller
 * assigns it. Nothing here parses, checks or formats the values.
 */
package com.telvovex.sdk

import com.telvovex.sdk.entities.IAdvanceConfiguration
import com.telvovex.sdk.enums.LockerType

/**
 * Device information and counters of a lock, as display texts (ProtoManager.toAdvanceConfiguration).
 */
internal class AdvanceLockerConfiguration : IAdvanceConfiguration {
    /**
     * lockerType is the only typed property. Every other one is a String, including the version
     * numbers, production year and week and the counters, so a reader that needs a number must
     * parse it.
     */
    var lockerType: LockerType? = null
    var hwVersion: String? = null
    var fwVersion: String? = null
    var productionYear: String? = null
    var productionWeek: String? = null
    var blVersion: String? = null
    var hardwareUidNum: String? = null
    var serialNumber: String? = null
    var manufacturerNum: String? = null
    var lockEngineVers: String? = null
    var itemNumber: String? = null
    var deviceName: String? = null
    var antMatch: String? = null
    var cntActivation: String? = null
    var cntLocking: String? = null
    var cntActivationAbs: String? = null
    var cntLockingAbs: String? = null
    var tempInt: String? = null
    var bv: String? = null
    var tl: String? = null
    var mc: String? = null
    var bm: String? = null
    var readerchipFwVersion: String? = null
    var battIdle: String? = null
    var battIdleMa: String? = null
    var cntLpcdWakeUp: String? = null
    var cntActivationsLastLocking: String? = null
    var durationLocked: String? = null
    var daysSinceInitOperating: String? = null
}
