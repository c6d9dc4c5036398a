/*
 * Keeps a file cache of HTTP response bodies, keyed by request URL, and serves them back as
 * Retrofit responses. save(Response) first buffers the body into memory, then hands a copy to a
 * background pool that writes it as text to a file named after the Base64 form of the URL.
 * get(Request) reads that file through get(String) and wraps the text in a new 200 response. Both
 * paths need the UserVoice context; without it nothing is written and nothing is found.
 */
package com.uservoice.uservoicesdk.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * The cache manager.
 *
 */
public class CacheMgr {

    private static final int BUFFER_SIZE = 4 * 1024;

    private static ExecutorService sFixedThreadPool = Executors.newFixedThreadPool(10);

    public static Response save(Response response) {
        try {
            // The body stream can be read only once, so it is buffered into bytes first; the
            // returned response then carries those bytes, and the caller can still read the body
            // after the cache has read it.
            response = readBodyToBytesIfNecessary(response);
            final String url = response.getUrl();
            final TypedInput body = response.getBody();

            // The write runs on a shared pool of 10 threads, so a get() made right after this call
            // may not find the entry yet.
            sFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After buffering, the body is either null or a TypedByteArray, so a
                        // response with no body is never written.
                        if (body instanceof TypedByteArray) {
                            String json = IOUtils.InputStreamToString(new ByteArrayInputStream(((TypedByteArray) body).getBytes()));
                            save(url, json);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static void save(String url, String json) {
        String encoded = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
        // Base64 output can contain "/", which is a path separator and cannot appear in a file
        // name, so it is replaced with "$".
        String fileName = encoded.replace("/", "$");
        if (getContext() != null) {
            try {
                IOUtils.writeStringAsFile(getContext(), json, fileName);
            } catch (IOException e) {

            }
        }
    }

    public static String get(String url) {
        if (getContext() != null) {
            String encoded = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
            String fileName = encoded.replace("/", "$");
            try {
                return IOUtils.readStringFromFile(getContext(), fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Response get(Request request) {
        // A missing file or an empty string both count as a miss and give null.
        String json = get(request.getUrl());

        if (!TextUtils.isEmpty(json)) {

            try {
                final InputStream inputStream = IOUtils.StringToInputStream(json);
                // The length is taken once, before anything reads the stream.
                final int length = inputStream.available();
                TypedInput typedInput = new TypedInput() {

                    @Override
                    public String mimeType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public long length() {
                        return length;
                    }

                    @Override
                    public InputStream in() throws IOException {
                        // Each call returns the same stream object, so the body can be consumed
                        // only once.
                        return inputStream;
                    }
                };

                // The rebuilt response always reports status 200 with an empty reason and reuses
                // the request's own headers.
                return new Response(request.getUrl(), 200, "", request.getHeaders(), typedInput);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private CacheMgr() {

    }

    /**
     * A null body or a body already in bytes is returned unchanged. Otherwise the whole stream is
     * read into memory and closed even if reading fails.
     */
    static Response readBodyToBytesIfNecessary(Response response) throws IOException {
        TypedInput body = response.getBody();
        if (body == null || body instanceof TypedByteArray) {
            // Nothing to do here.
            return response;
        }

        String mimeType = body.mimeType();
        InputStream originalStream = body.in();
        try {
            byte[] bodyBytes = streamToBytes(originalStream);
            return replaceResponseBody(response, new TypedByteArray(mimeType, bodyBytes));
        } finally {
            if (originalStream != null) {
                try {
                    originalStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static byte[] streamToBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A null stream gives an empty array.
        if (stream != null) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // Only len bytes are copied each pass. For a 10,000-byte body the reads return 4096,
            // 4096 and 1808, then -1.
            while ((len = stream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        }
        return baos.toByteArray();
    }

    static Response replaceResponseBody(Response response, TypedInput body) {
        // Only the body changes; URL, status, reason and headers are carried over.
        return new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(),
                body);
    }

    private static Response copyResponse(Response response, final ByteArrayOutputStream backup) {
        final TypedInput oldTypedInput = response.getBody();
        TypedInput copy = new TypedInput() {

            @Override
            public String mimeType() {
                return oldTypedInput.mimeType();
            }

            @Override
            public long length() {
                return oldTypedInput.length();
            }

            @Override
            public InputStream in() throws IOException {
                return new ByteArrayInputStream(backup.toByteArray());
            }
        };
        return new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(), copy);
    }

    /**
     * A null context here turns save(String, String) into a no-op and makes get(String) return
     * null.
     */
    private static Context getContext() {
        return UserVoice.getContext();
    }

}
