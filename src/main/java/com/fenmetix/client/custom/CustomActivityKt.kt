/*
 * Holds the logger behind CustomActivity's LOG calls, named after CustomActivity.
 */
package com.fenmetix.client.custom

import com.fenmetix.utils.logging.getLogger

internal val LOG = CustomActivity::class.java.getLogger()
