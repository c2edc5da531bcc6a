/*
 * Keeps the user's data as Gson JSON in shared preferences under one key and exchanges it with the
 * shop backend. Reads fall back to a default UserDataDTO when the key is absent, and every write
 * replaces the whole stored record. Both server calls wrap the callback-based updateUserData in a
 * cancellable coroutine on the IO dispatcher and turn any failure into GeneralResult.Error. On
 * success they overwrite the local record with the response's userData when it is non-null. The
 * flag setters read the record, change one field and write it back.
 */
package com.fenmetix.client.utils

import android.content.Context
import com.fenmetix.client.backend.GeneralResult
import com.fenmetix.client.custom.CustomActivity
import com.fenmetix.client.model.SharedPreferencesAccess
import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.kmm.system.domain.UserDataDTO
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataRequest
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataResponse
import com.fenmetix.shop.ShopClientAsync
import com.fenmetix.utils.logging.getLogger
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class LocalUserData(private val activity: CustomActivity, val asyncBackend: ShopClientAsync) {

    companion object {
        /**
         * Static so callers with only a Context can read the record, for example before a
         * LocalUserData exists.
         */
        fun get(context: Context): UserDataDTO {
            return if (SharedPreferencesAccess.doesExist(context, SharedPreferencesAccess.userDataKey)) {
                Gson().fromJson(SharedPreferencesAccess.read(context, SharedPreferencesAccess.userDataKey), UserDataDTO::class.java)
            } else {
                UserDataDTO()
            }
        }
    }

    /**
     * Uses the activity as the Context for the shared-preferences read.
     */
    fun get() = get(activity)

    /**
     * Serializes the whole DTO, so any field not set on userData replaces what was stored before.
     */
    fun set(userData: UserDataDTO) {
        SharedPreferencesAccess.write(activity, SharedPreferencesAccess.userDataKey, Gson().toJson(userData))
    }

    /**
     * Updates the local user data with the data from server.
     */
    suspend fun updateUserDataFromServer(): GeneralResult {
        // load the current user data from the server
        val response = try {
            withContext(Dispatchers.IO) {
                // Bridges the callback API into a suspend call, and each callback branch resumes
                // the continuation once.
                suspendCancellableCoroutine<UpdateUserDataResponse> {
                    asyncBackend.updateUserData(UpdateUserDataRequest(), object : ResultCallback<UpdateUserDataResponse> {
                        override fun onSuccess(result: UpdateUserDataResponse?) {
                            if (result != null) {
                                it.resume(result)
                            } else {
                                // A null result is turned into an exception so it reaches the
                                // catch below and ends as Error instead of a null success.
                                it.resumeWithException(RuntimeException("null result for ${UpdateUserDataResponse::class.java}"))
                            }
                        }

                        override fun onError(exception: Exception?) {
                            if (exception != null) {
                                it.resumeWithException(exception)
                            } else {
                                it.resumeWithException(RuntimeException("null exception error for ${UpdateUserDataResponse::class.java}"))
                            }
                        }
                    })
                }
            }
        } catch (e: Exception) {
            // Any exception, including the ones raised by the callbacks above, becomes a null
            // response here.
            getLogger("BackendUtils").debug("Request failed - $e")
            null
        }

        if (response == null) {
            return GeneralResult.Error
        } else {
            val userData = response.userData
            // if there is new user data
            if (userData != null) {
                // store it locally
                set(userData)
            }
            // Success is returned even when the server sent no userData, in which case the local
            // record stays unchanged.
            return GeneralResult.Success
        }
    }

    /**
     * Executes a sync to the server for transmitting the stored acceptances.
     */
    suspend fun syncAcceptancesWithServer(): GeneralResult {
        val response = try {

            withContext(Dispatchers.IO) {
                suspendCancellableCoroutine<UpdateUserDataResponse> {
                    val request = UpdateUserDataRequest()
                    // Only UPDATE_ACCEPTANCES is requested, and the full local record is sent with
                    // it.
                    request.actions = mutableListOf(UpdateUserDataRequest.Action.UPDATE_ACCEPTANCES)
                    // The record read here carries whatever the setters below last stored, so it
                    // must be set before syncing.
                    val userDataDTO = get()
                    LOG.debug("syncing to: " + userDataDTO.acceptAdvertisement)
                    request.userData = userDataDTO
                    asyncBackend.updateUserData(request, object : ResultCallback<UpdateUserDataResponse> {
                        override fun onSuccess(result: UpdateUserDataResponse?) {
                            if (result != null) {
                                it.resume(result)
                            } else {
                                it.resumeWithException(RuntimeException("null result for ${UpdateUserDataResponse::class.java}"))
                            }
                        }

                        override fun onError(exception: Exception?) {
                            if (exception != null) {
                                it.resumeWithException(exception)
                            } else {
                                it.resumeWithException(RuntimeException("null exception error for ${UpdateUserDataResponse::class.java}"))
                            }
                        }
                    })
                }
            }
        } catch (e: Exception) {
            getLogger("BackendUtils").debug("Request failed - $e")
            null
        }

        if (response == null) {
            return GeneralResult.Error
        } else {
            // The server's copy replaces the local one, so its acceptance values win over what was
            // just sent.
            val userData = response.userData
            // if there is new user data
            if (userData != null) {
                // store it locally
                set(userData)
            }
            return GeneralResult.Success
        }
    }

    /**
     * Read-modify-write on the stored record, so only acceptAdvertisement changes.
     */
    fun setAcceptAdvertisment(value: Boolean) {
        LOG.entering(value)
        val userData = get()
        userData.acceptAdvertisement = value
        set(userData)
    }

    /**
     * Same read-modify-write as above, changing only acceptLegalTerms.
     */
    fun setAcceptLegalTerms(value: Boolean) {
        LOG.entering(value)
        val userData = get()
        userData.acceptLegalTerms = value
        set(userData)
    }

}
