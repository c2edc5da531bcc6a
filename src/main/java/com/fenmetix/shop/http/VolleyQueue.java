/*
 * Keeps one process-wide Volley RequestQueue, created lazily from the first non-null Context, and
 * adds requests to it after giving them a 10000 ms no-retry policy.
 */
package com.fenmetix.shop.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyQueue {
    private static RequestQueue instance;

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_RETRIES = 0;
    private static final float BACKOFF_MULT = 1.0F;

    public static RequestQueue getInstance(Context context) {
        // A null context leaves the queue unset, so callers get null until a call supplies a
        // context.
        if ((instance == null) && (context != null)) {
            instance = Volley.newRequestQueue(context);
        }

        return instance;
    }

    public static <T> void addWithCustomRetryPolicy(Context context, Request<T> request) {
        if ((instance == null) && (context != null)) {
            instance = Volley.newRequestQueue(context);
        }

        // Replaces whatever retry policy the request set itself.
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS,
                MAX_RETRIES,
                BACKOFF_MULT
        ));

        instance.add(request);
    }
}
