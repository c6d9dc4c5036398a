/*
 * Runs one EKM request on an AsyncTask: it POSTs the form-encoded query parameters to the API URL
 * off the main thread, and the subclass's handleResponseJSONData turns the JSON reply into a
 * result. With caching on, a stored reply for the same URL and query is parsed first and delivered
 * through publishProgress as onSuccess(result, true). doInBackground records any failure in the
 * shared Response and returns false. onPostExecute then calls onFail with it, or on success calls
 * onSuccess and saves the raw body as the new cache entry.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.cache.EKMCacheManager;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for making asynchronous EKM API call.
 * 
 */
public abstract class BaseEKMApi<T> extends
        AsyncTask<Boolean, T, Boolean> {
    private final static String TAG = "BaseEKMApi";

    String mApiURL = null;
    QueryParameters mQueryParameters = null;
    EKMApiCallback<T> mCallback = null;
    /**
     * Set on the worker thread when a step fails and handed to onFail on the main thread. It
     * starts with the NA code and an empty message.
     */
    EKMApiCallback.Response mApiCallbackResponse;
    Context mContext = null;

    private static final int TIMEOUT_URL_CONNECTION_MILLISECONDS = 15000;

    private static final int TIMEOUT_URL_READ_MILLISECONDS = 20000;
    
    /**
     * Set only after a 200 reply parses. Both fields are cleared at the start of each run, so a
     * failed request leaves them null.
     */
    JSONObject mJsonObject = null;
    
    String mJsonString = null;

    /**
     * callback must be non-null. The Response is created here as an inner instance of it, and
     * onPostExecute calls it without a check.
     */
    public BaseEKMApi(Context context, String eKMApiURL, QueryParameters queryParameters,
            EKMApiCallback<T> callback) {
        mContext = context;
        mApiURL = eKMApiURL;
        mQueryParameters = queryParameters;
        mCallback = callback;
        mApiCallbackResponse = mCallback.new Response();
    }

    /**
     * An AsyncTask runs once, and execute throws if the task has already started, so create a new
     * instance per request. Passing false skips the cache read, but a successful reply is still
     * saved to the cache.
     */
    public void invoke(boolean useCache) {
    	if( useCache ){
        	execute(true);
    	}else{
        	execute(false);
    	}
    }
    
    public void invoke() {
    	invoke(true);
    }
    
    /**
     * The cache key is the URL, "?", then the query string, and onPostExecute saves under the same
     * key, so both must be built identically. A missing entry, bad JSON or a null parse result
     * delivers nothing. This runs on the worker thread, so handleResponseJSONData is called from
     * both threads.
     */
    private void getCache(){
        String eKMApiURL = new StringBuilder(mApiURL.toString())
        .append("?")
        .append(mQueryParameters.toString())
        .toString();
        
        String cacheJSON = EKMCacheManager.get(mContext, eKMApiURL);
        if( cacheJSON !=null ){
        	try {
				JSONObject jsonObject = new JSONObject(cacheJSON);
				T t = handleResponseJSONData(jsonObject);
				if( t != null && mCallback != null ){
					LogUtils.d(TAG, "Cache callback!");
					publishProgress(t);
				}
			} catch (JSONException e) {
				LogUtils.w(TAG, "Exception while parsing output", e);
			}
        }
    }

    @Override
    protected Boolean doInBackground(Boolean... funcFlags) {
    	boolean useCache = funcFlags[0];
    	if( useCache ){
            getCache();
    	}
        
        mJsonObject = null;
        mJsonString = null;
        
        URL url = null;
        try {
            url = new URL(mApiURL);
        } catch (MalformedURLException e) {
            LogUtils.w(TAG, "MalformedURLException", e);
            mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.MALFORMED_URL_RESPONSE_CODE);
            mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.MALFORMED_URL_RESPONSE_MESSAGE);
            return false;
        }

        // Content-Length counts UTF-8 bytes, not characters, so it matches the body even for
        // non-ASCII values.
        final byte[] bytes = mQueryParameters.toString().getBytes(Charset.forName("UTF-8"));
        int byte_length = bytes.length;
        
        HttpURLConnection connection = null;
        final long startTimeMillis = System.currentTimeMillis();
        long endTimeMillis = startTimeMillis;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_URL_CONNECTION_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_URL_READ_MILLISECONDS);
            connection.setDoOutput(true);
            // Redirects are not followed, so a 3xx reply fails the 200 check below and reaches
            // onFail with its own status.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(byte_length));
            connection.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(bytes);
            wr.close();

            /*
             * Handle the response from server.
             */
            // Handle HTTP response code
            int resCode = connection.getResponseCode();
            // Set before the check, so a non-200 failure reports the real HTTP status and the
            // server's message instead of a local error code.
            mApiCallbackResponse.setResponseCode(resCode);
            if (resCode != HttpURLConnection.HTTP_OK) {
                LogUtils.w(TAG, "Error HTTP response!");
                endTimeMillis = System.currentTimeMillis();
                LogUtils.d(TAG, "Connection took " + (endTimeMillis - startTimeMillis) + "ms!");
                mApiCallbackResponse.setResponseMessage(connection.getResponseMessage());
                return false;
            }
            /*
             * Get response body.
             */
            // Read HTTP response
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));
            int ch;
            StringBuilder sb = new StringBuilder();
            // The whole body must be one JSON object; otherwise the JSONException path reports
            // PARSE_JSON_ERROR.
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            reader.close();
            mJsonString = sb.toString();
            mJsonObject = new JSONObject(sb.toString());
            final long connectionTimeMillis = (System.currentTimeMillis() - startTimeMillis);
            if( connectionTimeMillis > 10000 || UserVoice.isDevelopModeEnabled()){
                LogUtils.d(TAG, "Connection took " + connectionTimeMillis + "ms!");
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "Exception while connecting server", e);
            endTimeMillis = System.currentTimeMillis();
            LogUtils.d(TAG, "Connection took " + (endTimeMillis - startTimeMillis) + "ms!");
            mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.HTTP_CONNECTION_ERROR_RESPONSE_CODE);
            mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.HTTP_CONNECTION_ERROR_RESPONSE_MESSAGE);
            return false;
        } catch (JSONException e) {
            LogUtils.w(TAG, "Exception while parsing output", e);
            mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.PARSE_JSON_ERROR_RESPONSE_CODE);
            mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.PARSE_JSON_ERROR_RESPONSE_MESSAGE);
            return false;
        }// end of try/catch block.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        LogUtils.v(TAG, "Data callback, success:",result);

        if (result) {
            // Develop mode re-parses the body with Gson only to log it pretty-printed.
            if( UserVoice.isDevelopModeEnabled() && mJsonString != null ) {
    	        Gson gson = new GsonBuilder()
    	        .serializeNulls()
    	        .setPrettyPrinting()
    	        .create();
            	JsonElement je = new JsonParser().parse(mJsonString);
            	String sJSON = gson.toJson(je);
       			LogUtils.v(TAG, sJSON);
            }
            if( mJsonObject != null ){
                // A null result means the JSON lacked the expected shape. It becomes
                // INVALID_JSON_DATA and onFail, and nothing is cached; a non-null result is cached
                // after onSuccess returns.
                T result_t = handleResponseJSONData(mJsonObject);
                if( result_t != null ){
                	mCallback.onSuccess(result_t);
                	//save to cache
                	String eKMApiURL = new StringBuilder(mApiURL.toString())
                    .append("?")
                    .append(mQueryParameters.toString())
                    .toString();
                	EKMCacheManager.saveCache(mContext, eKMApiURL, mJsonString);
                }else{
                	mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_CODE);
                    mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_MESSAGE);
                    mCallback.onFail(mApiCallbackResponse);
                }
            }else{
                mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_CODE);
                mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_MESSAGE);
            	mCallback.onFail(mApiCallbackResponse);
            }
        } else {
            LogUtils.w(TAG, "Error!", "Getting response failed!");
            mCallback.onFail(mApiCallbackResponse);
        }

        super.onPostExecute(result);
    }
    
    @Override
    protected void onProgressUpdate(T... values) {
        // Runs on the main thread. getCache publishes a single result, so values[0] is that cached
        // result.
        if( mCallback != null ){
        	mCallback.onSuccess(values[0], true);
        }
        super.onProgressUpdate(values);
    }

    /**
     * This method handling JSON response called in {@link #onPostExecute(Boolean)}
     * and when reading the cache; subclass need to override it for returning
     * corresponding JSON format data object.
     */
    abstract T handleResponseJSONData(JSONObject responseJSON);
    
    /**
     * Buffers all bytes and decodes UTF-8 once at the end, so a multi-byte character split across
     * two 4096-byte reads stays intact.
     */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream fileData = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int i = 0;
        while ((i = is.read(buf)) != -1) {
            fileData.write(buf, 0, i);
        }
        return fileData.toString("UTF-8");
    }

}
