package com.telvovex.sdk

import com.telvovex.sdk.entities.IPersonalLockConfig

/**
 * Personal locker settings of a lock (ProtoManager.toLockerConfiguration).
 */
internal class PersonalLockConfig : IPersonalLockConfig {
    var index: Int = 0
    var lockWithoutCarrier: Boolean = false
    var secureFlag: Boolean = false
    /** the locker still opens once after the card's validity date has passed */
    var gracePeriod: Boolean = false
}
