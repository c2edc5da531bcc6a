/*
 * Stores strings in the private preference file named "prefs"; every method opens that same file,
 * and deleteAll clears only the user data and metered session keys, leaving any other key in
 * place.
 */
package com.fenmetix.client.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesAccess {

    public static String userDataKey = "com.fenmetix.sharedPrefs.userdata";
    public static String meteredSessionsKey = "com.fenmetix.sharedPrefs.sessions";

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after already sees the new value.
     */
    public static void write(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String read(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Gives null when the key is absent.
        return sharedPref.getString(key, null);
    }

    public static void deleteAll(Context context) {
        if (doesExist(context, userDataKey))
            delete(context, userDataKey);
        if (doesExist(context, meteredSessionsKey))
            delete(context, meteredSessionsKey);
    }

    public static boolean doesExist(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sharedPref.getString(key, null) != null;
    }

    public static void delete(Context context, String key) {
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

}
