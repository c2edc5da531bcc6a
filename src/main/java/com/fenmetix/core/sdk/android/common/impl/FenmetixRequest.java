/*
 * Builds a Volley POST whose JSON body is serialized from the request object once, in the
 * constructor, by a Gson instance that encodes byte arrays as Base64. The constructor also fixes
 * the headers: Basic auth from the client key when one is given, plus JSON content type and
 * accept. Volley then calls getHeaders and getBody to send the request, and parseNetworkResponse
 * either parses the reply into clazz or turns a FENMETIX_ERROR header or bad JSON into a
 * ParseError. The listener receives only successful parses.
 */
package com.fenmetix.core.sdk.android.common.impl;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenmetix.core.internal.logic.FenmetixException;
import com.fenmetix.core.internal.utils.Logger;
import com.fenmetix.core.internal.utils.LoggerFactory;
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

class FenmetixRequest<T> extends Request<T> {

    private static final Logger LOG = LoggerFactory.getLogger(FenmetixRequest.class);

    private final Gson gson;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final Class<T> clazz;
    /**
     * Serialized once in the constructor, so changes to the request object after that are not
     * sent.
     */
    private String jsonBody;

    FenmetixRequest(String url, final Class<T> clazz,
                  String key, Object request,
                  Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // HTML escaping is off, so characters such as < and = go out as is. Byte arrays, including
        // subclass-typed fields through the hierarchy adapter, become unwrapped Base64 strings.
        this.gson = new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .create();
        this.clazz = clazz;
        this.headers = new HashMap<>();
        if (key != null) {
            // The key is the user name and the password is empty. For example, key "abc" becomes
            // "abc:", which encodes to "YWJjOg==", giving "Basic YWJjOg==".
            this.headers.put("Authorization", "Basic " + Base64.encodeToString((key + ":").getBytes(), Base64.NO_WRAP));
        }
        this.headers.put("Content-Type", "application/json; charset=UTF-8");
        this.headers.put("Accept", "application/json; charset=UTF-8");
        this.listener = listener;
        // A null request object yields the text "null", not an empty body.
        this.jsonBody = gson.toJson(request);
        LOG.debug("Request: " + super.getUrl() + ", " + jsonBody);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        if (jsonBody == null) {
            return null;
        } else {
            try {
                // Sends the JSON as UTF-8, matching the charset declared in the headers. If the
                // encoding is unavailable the request goes out with no body.
                return jsonBody.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
                return null;
            }
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // An error header takes precedence over the body of a successful response. Its value
        // becomes the FenmetixException message.
        if (response.headers.containsKey("FENMETIX_ERROR")) {
            return Response.error(new ParseError(new FenmetixException(response.headers.get("FENMETIX_ERROR"))));
        }
        try {
            // The charset comes from the response's Content-Type. Volley falls back to ISO-8859-1
            // when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LOG.debug("Response: " + json);
            // Cache headers from the response are attached so that Volley's cache can honor them.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * Serializes byte arrays as Base64 strings and reads them back, both with NO_WRAP, so the
     * value has no line breaks.
     */
    private static class ByteArrayToBase64TypeAdapter implements
            JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return Base64.decode(json.getAsString().getBytes(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
