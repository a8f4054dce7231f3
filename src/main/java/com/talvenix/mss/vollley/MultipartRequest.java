/*
 * Builds a Volley POST whose body is the given commons-httpclient Parts written as
 * multipart/form-data, and hands the answer to the listener as UTF-8 text. getBodyContentType and
 * getBody use the same BOUNDARY bytes, so the header names the separator the parts are written
 * with. parseNetworkResponse decodes the bytes on Volley's worker thread, and deliverResponse then
 * passes the string to the listener.
 */
package com.talvenix.mss.vollley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.commons.httpclient.methods.multipart.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A multipart/form-data POST of the given parts; the answer is read as UTF-8 text.
 */
public class MultipartRequest extends Request<String> {
    /**
     * One boundary for the whole process, made when the class is initialised, so every request of
     * this class shares it. It must stay ASCII because the same bytes go into both the header and
     * the body.
     */
    private static final byte[] BOUNDARY = ("----mss" + System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII);
    private final Part[] parts;
    private final Response.Listener<String> listener;

    public MultipartRequest(String url, Part[] parts, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.parts = parts;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + new String(BOUNDARY, StandardCharsets.US_ASCII);
    }

    /**
     * Part.sendParts writes the parts, separated by BOUNDARY, into memory. An IOException is
     * rethrown as AuthFailureError because that is the only checked exception getBody declares.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Part.sendParts(out, parts, BOUNDARY);
        } catch (IOException e) {
            throw new AuthFailureError(e.getMessage());
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Any charset named in Content-Type is ignored, but the cache entry is still built from
        // the response headers.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
