/*
 * A result with only two states, success or error, carrying no data.
 */
package com.fenmetix.client.backend

sealed class GeneralResult {
    object Success : GeneralResult()
    object Error : GeneralResult()
}
