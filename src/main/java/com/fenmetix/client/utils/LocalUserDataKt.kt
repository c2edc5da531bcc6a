package com.fenmetix.client.utils

import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger

/**
 * Shared package logger, named after the LocalUserData class.
 */
internal val LOG: Logger = LocalUserData::class.java.getLogger()
