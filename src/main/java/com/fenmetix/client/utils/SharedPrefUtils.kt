/*
 * Stores the user's data as one JSON string under a single shared-preferences key and reads it
 * back into a UserDataDTO through Gson.
 */
package com.fenmetix.client.utils

import android.content.Context
import com.fenmetix.client.model.SharedPreferencesAccess
import com.fenmetix.kmm.system.domain.UserDataDTO
import com.google.gson.Gson

object SharedPrefUtils {

    fun getLocalUserData(context: Context): UserDataDTO? {
        // Returns null when nothing has been written yet, rather than parsing an absent value.
        if (SharedPreferencesAccess.doesExist(context, SharedPreferencesAccess.userDataKey))
            return Gson().fromJson(
                SharedPreferencesAccess.read(
                    context,
                    SharedPreferencesAccess.userDataKey
                ), UserDataDTO::class.java
            )
        return null
    }

    fun setLocalUserData(userData: UserDataDTO, context: Context) {
        SharedPreferencesAccess.write(
            context,
            SharedPreferencesAccess.userDataKey,
            Gson().toJson(userData)
        )
    }

}
