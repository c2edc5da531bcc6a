package com.fenmetix.client.logic

/**
 * Callback interface to handle [HeadcountResult]s.
 */
interface HeadcountCallback {
    /**
     * Handle the result.
     *
     * @param result The result
     */
    fun onResult(result: HeadcountResult)
}
