package com.fenmetix.kmm.system.mvi.feature

/**
 * Marks the MVI building blocks whose direct use is meant for the framework itself.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class InternalMviApi
