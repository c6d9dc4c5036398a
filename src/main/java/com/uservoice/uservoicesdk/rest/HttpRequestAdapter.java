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

/**
 * Lets signpost read and change a Retrofit request. Retrofit requests are immutable, so the
 * changes are kept here and unwrap() builds the request that carries them.
 */
public class HttpRequestAdapter implements HttpRequest {

    private final Request mRequest;
    private String mUrl;
    private final List<Header> mHeaders;

    public HttpRequestAdapter(Request request) {
        mRequest = request;
        mUrl = request.getUrl();
        mHeaders = new ArrayList<Header>(request.getHeaders());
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
        for (int i = mHeaders.size() - 1; i >= 0; i--) {
            if (name.equalsIgnoreCase(mHeaders.get(i).getName())) {
                mHeaders.remove(i);
            }
        }
        mHeaders.add(new Header(name, value));
    }

    @Override
    public String getHeader(String name) {
        for (Header header : mHeaders) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getAllHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        for (Header header : mHeaders) {
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }

    @Override
    public InputStream getMessagePayload() throws IOException {
        if (mRequest.getBody() == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mRequest.getBody().writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public String getContentType() {
        return mRequest.getBody() == null ? null : mRequest.getBody().mimeType();
    }

    @Override
    public Object unwrap() {
        return new Request(mRequest.getMethod(), mUrl, mHeaders, mRequest.getBody());
    }
}
