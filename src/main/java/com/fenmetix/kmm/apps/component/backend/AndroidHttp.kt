package com.fenmetix.kmm.apps.component.backend

import java.net.SocketException
import java.net.UnknownHostException

/**
 * SocketException (and subclasses) and UnknownHostException count as no internet; other errors don't.
 */
internal fun Throwable.isNoInternetException() = this is SocketException || this is UnknownHostException
