/*
 * Holds the logger that this package uses.
 */
package com.fenmetix.client.ui.mobileterminals.service

import com.fenmetix.utils.logging.getLogger

internal val LOG = getLogger(MobileTerminalsService::class.java)
