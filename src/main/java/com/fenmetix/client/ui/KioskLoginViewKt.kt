@file:JvmName("KioskLoginViewKt")

package com.fenmetix.client.ui

import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger

/**
 * Internal, so KioskLoginView resolves LOG to this logger rather than the file-private one for
 * LoginView.
 */
internal val LOG: Logger = getLogger(KioskLoginView::class.java)
