@file:JvmName("LoginViewKt")

package com.fenmetix.client.ui

import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger

/**
 * File-private, so it never clashes with the other file-private loggers of this package.
 */
private val LOG: Logger = getLogger(LoginView::class.java)
