package com.telvovex.sdk

import com.telvovex.sdk.entities.IClassicISO14443AConfig
import com.telvovex.sdk.enums.KeyNumber

/**
 * MIFARE Classic (ISO 14443A) card settings of a lock: the sector read and the keys used.
 */
internal class ClassicISO14443AConfig : IClassicISO14443AConfig {
    var readKey: KeyNumber? = null
    var writeKey: KeyNumber? = null
    var sectorNumber: Int = 0
}
