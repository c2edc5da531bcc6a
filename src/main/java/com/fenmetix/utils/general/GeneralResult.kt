/*
 * The outcome of an operation: Success, or an Error with an optional message.
 */
package com.fenmetix.utils.general

sealed class GeneralResult {

    object Success : GeneralResult()

    data class Error(val message: String? = null) : GeneralResult()

}
