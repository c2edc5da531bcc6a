@file:JvmName("LoginViewKt")

package com.fenmetix.client.ui

import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger

/**
 * File-private, so it never clashes with KioskLoginViewKt's internal LOG.
 */
private val LOG: Logger = getLogger(LoginView::class.java)
