/*
 * Holds one main-dispatcher coroutine scope for the process and routes Napier logs to a debug
 * antilog.
 */
@file:JvmName("SystemKt")

package com.fenmetix.kmm.system

import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

val mainScope: CoroutineScope = MainScope()

fun setupLogging() {
    Napier.base(antilog = DebugAntilog())
}
