/*
 * Holds the logger shared by messaging-service code in this module.
 */
@file:JvmName("MyFirebaseMessagingServiceKt")

package com.fenmetix.client.fcm

import com.fenmetix.utils.logging.getLogger

internal val LOG = getLogger(MyFirebaseMessagingService::class.java)
