/*
 * Persists Cognito login state in the private SharedPreferences file "cognito.prefs": the user
 * name, the access token with its expiry, the device key, and arbitrary strings or Gson-serialized
 * objects. Every method opens the same file, and writes use apply(), so a value is visible to
 * later reads in the process at once and is written to disk in the background. Cognito writes
 * these values after a login or refresh, reads the token for isLoggedIn and the user name for
 * isAuthenticated, and wipes the whole file on logout.
 */
package com.fenmetix.shop.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.google.gson.Gson;

public class CognitoLocalDataHandler {

    /**
     * All keys share this one file, so clearing it also removes anything stored through
     * storeString or storeObject.
     */
    private static final String COGNITOPREFS = "cognito.prefs";

    static void cleanUpForLogout(Context pCtx) {

        SharedPreferences sharedPreferences =
                pCtx.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in the file, not just the login entries.
        editor.clear();
        editor.apply();

    }

    static String getCognitoUserName(Context pCtx) {
        SharedPreferences sharedPreferences =
                pCtx.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        // A missing user name comes back as "", which never equals a real user id in Cognito's
        // comparison.
        return sharedPreferences.getString("cognitoUserName","");
    }

    public static String getCognitoAccessToken(Context pCtx) {
        SharedPreferences sharedPreferences =
                pCtx.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        // Unlike the other getters, the default is null; isLoggedIn relies on null meaning that no
        // token is stored.
        return sharedPreferences.getString("cognitoAccessToken",null);
    }

    static String getCognitoAccessTokenExpirationDate(Context pCtx) {
        SharedPreferences sharedPreferences =
                pCtx.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        // The expiry is returned as the decimal string written by setCognitoAccessToken, or "" if
        // none is stored.
        return sharedPreferences.getString("expirationDate", "");
    }

    public static String getCognitoDeviceKey(Context pCtx) {
        SharedPreferences sharedPreferences =
                pCtx.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString("deviceKey","");
    }

    static void setCognitoDeviceKey(Context pCtx, String deviceKey) {
        SharedPreferences sharedPreferences =
                pCtx.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sharedPreferences.edit();
        editor.putString("deviceKey",deviceKey);
        editor.apply();
    }

    static void setCognitoUserName(Context pCtx, String cognitoUId) {
        SharedPreferences sharedPreferences =
                pCtx.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sharedPreferences.edit();
        editor.putString("cognitoUserName",cognitoUId);
        editor.apply();
    }

    static void setCognitoAccessToken(Context pCtx, String pAccessToken, long pExpirationDate) {
        SharedPreferences sharedPreferences =
                pCtx.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cognitoAccessToken", pAccessToken);
        // The epoch-millisecond expiry is stored as text, for example 3600000 becomes "3600000";
        // token and expiry are written in a single apply so they change together.
        editor.putString("expirationDate",String.valueOf(pExpirationDate));
        editor.apply();
    }

    /**
     * Stores a string under a key chosen by the caller in the same file; retrieveString returns ""
     * for an absent key.
     */
    static void storeString(Context p_Context, String p_PrefName, String p_Value) {
        SharedPreferences sharedPreferences =
                p_Context.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(p_PrefName, p_Value);
        editor.apply();
    }

    static String retrieveString(Context p_Context, String p_PrefName) {
        SharedPreferences sharedPreferences =
                p_Context.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString(p_PrefName, "");
    }

    static void storeObject(Context p_Context, CognitoUser p_CognitoUser, String pPrefs) {

        SharedPreferences sharedPreferences =
                p_Context.getSharedPreferences(COGNITOPREFS,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        // Gson serializes the CognitoUser's fields by reflection into a JSON string, which is
        // stored under the caller's key.
        String json = gson.toJson(p_CognitoUser);

        editor.putString(pPrefs, json);
        editor.apply();

    }

    static Object retrieveObject(Context p_Context, Class c, String pPrefs) {

        SharedPreferences sPrefs = p_Context.getSharedPreferences(COGNITOPREFS,
                Context.MODE_PRIVATE);

        Gson gson = new Gson();

        String itemStr = sPrefs.getString(pPrefs, "");
        // For an absent key the stored string is "", and Gson's fromJson returns null for empty
        // input, so callers get null rather than an exception.
        return gson.fromJson(itemStr, c);

    }
}
