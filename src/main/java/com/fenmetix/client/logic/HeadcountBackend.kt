package com.fenmetix.client.logic

/**
 * Backend for headcount requests.
 */
interface HeadcountBackend {

    /**
     * Request the new headcount information.
     *
     * @param callback The result callback
     */
    fun requestCount(callback: HeadcountCallback)

    /**
     * Request the headcount information and possibly alter
     * the current counter.
     *
     * @param contactDetails The contact details to send with the request. Can be null.
     * @param callback The result callback
     */
    fun requestIncrease(contactDetails: ContactDetails?, callback: HeadcountCallback)

    /**
     * Request to decrease the counter.
     *
     * @param callback The result callback
     */
    fun requestDecrease(callback: HeadcountCallback)
}
