package com.fenmetix.shop.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Various methods for handling errors from Volley
 */
public class VolleyErrorHelper {

    private VolleyErrorHelper() {

    }

    /**
     * These are display texts, and several repeat: three are "Server Error", and GENERIC_ERROR
     * equals NO_INTERNET. equals() cannot tell these apart.
     */
    public static final String GENERIC_ERROR = "No Internet";
    public static final String NO_INTERNET = "No Internet";
    public static final String GENERIC_SERVER_TIMEOUT = "Server Timeout";
    public static final String GENERIC_SERVER_DOWN = "Server Error";
    public static final String NO_NETWORK_CONNECTION = "No Network Connection";
    public static final String UNPROCESSABLE_ENTITY = "Server Error";
    public static final String AUTH_FAILED = "Authentication Failure";
    public static final String SERVER_NOT_FOUND = "Server Error";
    public static final String DEVICE_UNKNOWN = "Device Unknown";
    public static final String ACCESS_FORBIDDEN = "Access Forbidden";
    public static final String PARSING_FAILED = "Parsing Failure";



    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }
    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        // Only getMessage calls this, after isServerProblem, so err is always a ServerError or
        // AuthFailureError and the cast holds.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        // If there is no response there is no status code to map, and the user sees NO_INTERNET.
        if (response != null) {
            switch (response.statusCode) {
                case 400:
                    return DEVICE_UNKNOWN;
                // On 401 the server's "error" text is shown if the body is a flat JSON object.
                // Otherwise the VolleyError message is shown, which can be null.
                case 401:
                    try {
                        // server might return error like this { "error": "Some error occured" }
                        // Use "Gson" to parse the result
                        Map<String, String> result = new Gson().fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>() {
                                }.getType());

                        if (result != null && result.containsKey("error")) {
                            return result.get("error");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return error.getMessage();
                case 403:
                    return ACCESS_FORBIDDEN;
                default:
                    return GENERIC_SERVER_DOWN;
            }

        }
        return NO_INTERNET;
    }

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     */
    public static String getMessage(Object error, Context context) {
        // TimeoutError is tested first. Any error that matches no branch, ParseError included,
        // also ends as NO_INTERNET.
        if (error instanceof TimeoutError) {
            return GENERIC_SERVER_TIMEOUT;
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return NO_INTERNET;
        }
        return NO_INTERNET;
    }

    /**
     * Returns a string describing the type of the specified Volley error.
     */
    public static String getErrorType(Object error, Context context) {

        // Checks run top to bottom and the first matching type decides the text.
        if (error instanceof TimeoutError) {
            return GENERIC_SERVER_TIMEOUT;

        } else if (error instanceof ServerError) {
            return GENERIC_SERVER_DOWN;

        } else if (error instanceof AuthFailureError) {
            return AUTH_FAILED;

        } else if (error instanceof NetworkError) {
            return NO_INTERNET;

        } else if (error instanceof NoConnectionError) {
            return NO_NETWORK_CONNECTION;

        } else if (error instanceof ParseError) {
            return PARSING_FAILED;

        } else {
            return GENERIC_ERROR;
        }
    }
}
