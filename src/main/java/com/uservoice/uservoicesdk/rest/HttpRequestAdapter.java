/*
 * Adapts an immutable Retrofit Request to signpost's mutable HttpRequest, so an OAuth consumer can
 * read the method, URL, headers and body and write the signature back. The constructor copies the
 * URL and headers into fields and chooses the body; setRequestUrl and setHeader change only those
 * copies. unwrap then builds a new Request from them, leaving the wrapped request as it was, so
 * sign first and unwrap after: changes made later are not in a request already unwrapped.
 */
package com.uservoice.uservoicesdk.rest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.http.HttpRequest;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/**
 * Lets signpost read and change a Retrofit request. Retrofit requests are immutable, so the
 * changes are kept here and unwrap() builds the request that carries them.
 */
public class HttpRequestAdapter implements HttpRequest {

    /**
     * Kept only for its method; the URL, headers and body come from the fields below.
     */
    private final Request mRequest;
    private String mUrl;
    private final List<Header> mHeaders;
    private final TypedOutput mBody;

    /**
     * OkHttp 2.4 and later refuse a POST or PUT without a body, which Retrofit 1 sends for calls
     * that have none, so such a request carries an empty form instead.
     */
    public HttpRequestAdapter(Request request) {
        mRequest = request;
        mUrl = request.getUrl();
        // A copy, so setHeader can change it without altering the wrapped request's header list.
        mHeaders = new ArrayList<Header>(request.getHeaders());
        boolean needsBody = "POST".equals(request.getMethod()) || "PUT".equals(request.getMethod());
        mBody = request.getBody() == null && needsBody
                ? new TypedByteArray("application/x-www-form-urlencoded", new byte[0]) : request.getBody();
    }

    @Override
    public String getMethod() {
        return mRequest.getMethod();
    }

    @Override
    public String getRequestUrl() {
        return mUrl;
    }

    @Override
    public void setRequestUrl(String url) {
        mUrl = url;
    }

    @Override
    public void setHeader(String name, String value) {
        // Walks backwards so removing by index never skips an entry; every header with the name,
        // in any letter case, is removed, so two Authorization entries end up as one.
        for (int i = mHeaders.size() - 1; i >= 0; i--) {
            if (name.equalsIgnoreCase(mHeaders.get(i).getName())) {
                mHeaders.remove(i);
            }
        }
        mHeaders.add(new Header(name, value));
    }

    @Override
    public String getHeader(String name) {
        // Matches the name in any letter case and returns the first match.
        for (Header header : mHeaders) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getAllHeaders() {
        // Names keep their letter case here, so entries differing only in case stay separate,
        // while a repeated exact name keeps its last value.
        Map<String, String> headers = new HashMap<String, String>();
        for (Header header : mHeaders) {
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }

    @Override
    public InputStream getMessagePayload() throws IOException {
        if (mBody == null) {
            return null;
        }
        // The body is written into memory on each call, so signpost gets a fresh stream every time
        // it reads.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mBody.writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public String getContentType() {
        // Null when there is no body, as for a GET; for the empty form it is
        // application/x-www-form-urlencoded.
        return mBody == null ? null : mBody.mimeType();
    }

    @Override
    public Object unwrap() {
        return new Request(mRequest.getMethod(), mUrl, mHeaders, mBody);
    }
}
