/*
 * Volley string request that decodes every answer as UTF-8 rather than taking the charset from the
 * Content-Type header, as StringRequest does (ISO-8859-1 when none is named).
 */
package com.talvenix.mss.vollley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * A string request whose answer is read as UTF-8 whatever charset the server names.
 */
public class StringUTFRequest extends StringRequest {

    public StringUTFRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // For example, a three-byte UTF-8 character sent with no charset stays one character here
        // instead of becoming three Latin-1 ones.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }
}
