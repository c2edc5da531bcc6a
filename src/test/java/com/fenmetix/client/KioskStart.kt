package com.fenmetix.client

import org.junit.Test

/**
 * The start command: starts the app as Android does, prints what the screen shows, then runs
 * the steps of -Dsteps and prints the screen after each (see KioskHost).
 */
class KioskStart : KioskHost() {
    @Test
    fun start() {
        startApp()
        println(screen())
        for (step in System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            run(step)
            println(screen())
        }
    }
}
