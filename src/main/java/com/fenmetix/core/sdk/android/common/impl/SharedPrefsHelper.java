/*
 * Persists SDK credentials in one private SharedPreferences file: keys as single-line Base64
 * strings, and the auth token and device and user resources as Gson JSON. Every setter commits
 * with apply(), which updates the in-memory preferences at once and writes to disk in the
 * background, so a getter called right after sees the new value. Getters return null when an entry
 * is absent. getInstance creates one instance lazily and returns it to every later caller,
 * whatever Context they pass.
 */
package com.fenmetix.core.sdk.android.common.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.fenmetix.core.internal.token.AuthToken;
import com.fenmetix.core.sdk.common.model.DeviceResource;
import com.fenmetix.core.sdk.common.model.UserResource;
import com.google.gson.Gson;

class SharedPrefsHelper {

    private static SharedPrefsHelper instance;
    private SharedPreferences prefs;
    private static final String PREFS_CLIENT_KEY = "prefs_client_key";
    private static final String PREFS_PUBLIC_KEY = "prefs_public_key";
    private static final String PREFS_SERVER_PUBLIC_KEY = "prefs_server_public_key";
    private static final String PREFS_AUTH_TOKEN_KEY = "prefs_auth_token_key";
    private static final String PREFS_DEVICE = "prefs_device_key";
    private static final String PREFS_USER = "prefs_user_key";

    private SharedPrefsHelper(Context context) {
        prefs = context.getSharedPreferences("com.fenmetix.core.sdk.android.common", Context.MODE_PRIVATE);
    }

    /**
     * The context of the first call decides which preferences file every later caller shares.
     */
    public static SharedPrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefsHelper(context);
        }
        return instance;
    }

    void setClientKey(String key){
        prefs.edit().putString(PREFS_CLIENT_KEY, key).apply();
    }

    String getClientKey(){
        return prefs.getString(PREFS_CLIENT_KEY, null);
    }

    void removeClientKey(){
        prefs.edit().remove(PREFS_CLIENT_KEY).apply();
    }

    void setPublicKey(byte[] key){
        // NO_WRAP keeps the Base64 string on one line. getPublicKey decodes it with the same flag.
        String base64 = Base64.encodeToString(key,Base64.NO_WRAP);
        prefs.edit().putString(PREFS_PUBLIC_KEY, base64).apply();
    }

    byte[] getPublicKey(){
        String base64 =  prefs.getString(PREFS_PUBLIC_KEY, null);
        return base64 == null ? null : Base64.decode(base64, Base64.NO_WRAP);
    }

    void removePubicKey(){
        prefs.edit().remove(PREFS_PUBLIC_KEY).apply();
    }

    void setServerPublicKey(byte[] key){
        String base64 = Base64.encodeToString(key,Base64.NO_WRAP);
        prefs.edit().putString(PREFS_SERVER_PUBLIC_KEY, base64).apply();
    }

    byte[] getServerPublicKey(){
        String base64 =  prefs.getString(PREFS_SERVER_PUBLIC_KEY, null);
        return base64 == null ? null : Base64.decode(base64, Base64.NO_WRAP);
    }

    void removeServerPubicKey(){
        prefs.edit().remove(PREFS_SERVER_PUBLIC_KEY).apply();
    }

    void setAuthToken(AuthToken authToken){
        Gson gson = new Gson();
        // Gson writes a null token as the string "null", which getAuthToken reads back as null, so
        // storing null behaves like an absent token.
        prefs.edit().putString(PREFS_AUTH_TOKEN_KEY, gson.toJson(authToken)).apply();
    }

    AuthToken getAuthToken(){
        Gson gson = new Gson();
        String result = prefs.getString(PREFS_AUTH_TOKEN_KEY, null);
        // A stored value is parsed with Gson, so only fields that survive a Gson round trip come
        // back.
        return result == null ? null :gson.fromJson(result, AuthToken.class);
    }

    void deleteAuthToken(){
        prefs.edit().remove(PREFS_AUTH_TOKEN_KEY).apply();
    }

    void setDeviceResource(DeviceResource deviceResource){
        Gson gson = new Gson();
        prefs.edit().putString(PREFS_DEVICE, gson.toJson(deviceResource)).apply();
    }

    DeviceResource getDeviceResource(){
        Gson gson = new Gson();
        String result = prefs.getString(PREFS_DEVICE, null);
        return result == null ? null : gson.fromJson(result, DeviceResource.class);
    }

    void deleteDeviceResource(){
        prefs.edit().remove(PREFS_DEVICE).apply();
    }

    void setUserResource(UserResource userResource){
        Gson gson = new Gson();
        prefs.edit().putString(PREFS_USER, gson.toJson(userResource)).apply();
    }

    UserResource getUserResource(){
        Gson gson = new Gson();
        String result = prefs.getString(PREFS_USER, null);
        return result == null ? null : gson.fromJson(result, UserResource.class);
    }

    void deleteUserResource(){
        prefs.edit().remove(PREFS_USER).apply();
    }
}
