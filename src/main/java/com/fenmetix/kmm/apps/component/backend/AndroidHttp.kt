package com.fenmetix.kmm.apps.component.backend

import java.net.SocketException

/**
 * Only SocketException and its subclasses count as no internet; other errors don't.
 */
internal fun Throwable.isNoInternetException() = this is SocketException
