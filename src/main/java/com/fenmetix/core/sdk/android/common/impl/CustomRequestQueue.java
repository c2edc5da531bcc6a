/*
 * Lazily builds one Volley RequestQueue in a static field and hands it to every caller. The first
 * call with a non-null context creates it, and a null context before then gets null.
 */
package com.fenmetix.core.sdk.android.common.impl;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

class CustomRequestQueue {

    private static RequestQueue instance;

    static RequestQueue getInstance(Context context) {
        if (instance == null && context != null) {
            instance = Volley.newRequestQueue(context);
        }
        return instance;
    }
}
