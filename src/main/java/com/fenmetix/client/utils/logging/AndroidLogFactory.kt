package com.fenmetix.client.utils.logging

import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.LoggerFactory

/**
 * Represents an Android specific logging adapter factory.
 *
 */
class AndroidLogFactory : LoggerFactory {

    override fun getLogger(name: String): Logger {
        // Debug logging is always on, so every message carries its code position.
        return AndroidLogAdapter(name, true)
    }
}
