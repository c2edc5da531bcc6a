package com.fenmetix.client.ui

import com.fenmetix.utils.logging.getLogger

/**
 * File-level logger tagged with AndroidRedemptionView, private to this file.
 */
private val LOG = getLogger(AndroidRedemptionView::class.java)
