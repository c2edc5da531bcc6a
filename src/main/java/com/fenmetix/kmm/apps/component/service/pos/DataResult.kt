/*
 * Wraps a result as either a non-null success value or one of two fixed failure kinds.
 */
package com.fenmetix.kmm.apps.component.service.pos

sealed class DataResult<out T> {
    data class Success<T : Any>(val value: T) : DataResult<T>()
    sealed class Fail : DataResult<Nothing>() {
        object NoInternet : Fail()
        object ServiceNotAvailable : Fail()
    }
}
