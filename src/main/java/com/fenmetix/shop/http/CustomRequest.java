/*
 * Builds a Volley request that turns an optional body object into JSON and parses the reply into
 * clazz with the same Gson instance, so byte arrays travel as Base64 in both directions. The
 * constructor chooses GET or POST from whether a body is given. It fills a fixed header map from
 * whichever credentials are non-null and caches the JSON text that getBody later encodes as UTF-8.
 * When the reply carries the X-FENMETIX-ERROR header, parseNetworkResponse turns it into a
 * ParseError wrapping a ShopAppException without reading the body; successful results reach the
 * listener through deliverResponse.
 */
package com.fenmetix.shop.http;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenmetix.kmm.system.messages.backend.ShopAppException;
import com.fenmetix.kmm.system.messages.backend.ShopAppServerError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that sends an optional object as JSON and parses the reply into clazz using the
 * same Gson setup. B names the request body's type for the caller only.
 */
public class CustomRequest<B, T> extends Request<T> {
    private static final String TAG = "FenmetixRequest";
    private static final int TIMOUT_MS = 5000;

    private final Response.Listener<T> listener;
    private final Map<String, String> headers;
    private final Object requestBody;
    private final Class<T> clazz;
    private final Gson gson;

    private String jsonBody;

    public CustomRequest(String url, Class<T> clazz,
                         String apiKey, String apiSecret, String deviceId,
                         Object requestBody,
                         Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        // A null body means GET, and any non-null body, even an empty object, makes the request a
        // POST.
        super((requestBody == null) ? Method.GET : Method.POST,
                url,
                errorListener);

        // Allows one attempt with a 5000 ms timeout; with zero retries the backoff multiplier
        // never applies, and VolleyQueue.addWithCustomRetryPolicy replaces this policy if the
        // request goes through it.
        this.setRetryPolicy(new DefaultRetryPolicy(
                TIMOUT_MS, /* Timout in MS */
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        /* byte[] values are serialized as Base64 strings */
        this.gson = new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .create();
        this.clazz = clazz;
        this.headers = new HashMap<>();

        if (apiKey != null) {
            // Basic auth with the API key as user name and an empty password, so the encoded text
            // is the key followed by a single colon.
            headers.put("Authorization",
                    "Basic " + Base64.encodeToString((apiKey + ":").getBytes(), Base64.NO_WRAP));
        }

        if (deviceId != null) {
            headers.put("DeviceId", deviceId);
        }

        if (apiSecret != null) {
            headers.put("mobileApiKey", apiSecret);
        }

        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept", "application/json; charset=UTF-8");

        this.listener = listener;
        this.requestBody = requestBody;
        // Serialized once here, using the Base64 adapter for byte arrays; for a null body Gson
        // returns the four-character text null, so jsonBody is never null after construction.
        this.jsonBody = gson.toJson(requestBody);

        Log.d(TAG, "Request: " + getUrl() + ": deviceID = "+ deviceId);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (headers != null) ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if ( jsonBody == null ){
            return null;
        }

        try {
            return jsonBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The error header takes priority over status code and body, and its value must exactly
        // match a ShopAppServerError constant name, because valueOf throws
        // IllegalArgumentException for any other text.
        if (response.headers.containsKey("X-FENMETIX-ERROR")){
            String errorString = response.headers.get("X-FENMETIX-ERROR");
            String errorMessage = response.headers.get("X-FENMETIX-ERROR-MESSAGE");
            Log.e(TAG, "Response server error: "+errorString + ": "+errorMessage);
            return Response.error(new ParseError(new ShopAppException(
                    ShopAppServerError.valueOf(errorString),
                    errorMessage) ));
        }

        try {
            // Decodes the body with the charset from Content-Type, and HttpHeaderParser falls back
            // to ISO-8859-1 when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d(TAG, "Response: " + getUrl());
            // The parsed cache headers let Volley's cache store this result alongside the parsed
            // object.
            return Response.success(gson.fromJson(jsonString, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * Registered as a hierarchy adapter so every byte[] is written and read as one unwrapped
     * Base64 string rather than a JSON array of numbers.
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Base64.decode(json.getAsString().getBytes(), Base64.NO_WRAP);
        }

        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
