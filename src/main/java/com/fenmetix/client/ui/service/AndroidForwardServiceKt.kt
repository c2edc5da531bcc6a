/*
 * Holds the logger for the forwarding dialogs in this package.
 */
package com.fenmetix.client.ui.service

import com.fenmetix.utils.logging.getLogger

internal val LOG = getLogger(AndroidForwardService::class.java)
