/*
 * Single-method handle for stopping work that was started elsewhere, through cancel.
 */
package com.fenmetix.kmm.system.mvi

interface Cancelable {
    fun cancel()
}
