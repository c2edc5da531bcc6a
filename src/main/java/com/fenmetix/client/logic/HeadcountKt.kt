@file:JvmName("HeadcountKt")

package com.fenmetix.client.logic

import com.fenmetix.utils.logging.getLogger

/**
 * Logger for this package, tagged with Headcount.
 */
internal val LOG = getLogger(Headcount::class.java)
