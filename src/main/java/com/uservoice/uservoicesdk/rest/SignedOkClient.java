/*
 * Signs each outgoing Retrofit request with OAuth, then sends it through OkHttp with optional
 * response caching. execute applies any stored token and secret, signs, and, if caching is both
 * enabled and forced, returns a cached response before touching the network; otherwise it sends,
 * caches 200 responses, and on network failure falls back to the cache for GET requests.
 */
package com.uservoice.uservoicesdk.rest;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import android.text.TextUtils;

import com.uservoice.uservoicesdk.cache.CacheMgr;

import java.io.IOException;

import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

/*
 * supply retrofit a OAuth-ed OkClient
 */
public class SignedOkClient extends OkClient {
	
	private RetrofitHttpOAuthConsumer  mOAuthConsumer;
	
	private String mKey;
	private String mSecret;
	
	private boolean mForceCache;
	private boolean mUseCache = false;

	public SignedOkClient(){
	}
	
	public SignedOkClient(RetrofitHttpOAuthConsumer pOAuthConsumer) {
		this.mOAuthConsumer = pOAuthConsumer;
	}
	
	public void setTokenWithSecret(String pToken, String pSecret){
		mKey = pToken;
		mSecret = pSecret;
	}
	
	public void setForceCache(boolean pForce){
		mForceCache = pForce;
	}
	
	public void enableCache() {
		mUseCache = true;
	}
	
	@Override
	public Response execute(Request pRequest) throws IOException {
		
		Request request = pRequest;
		
		try {
			
			// The token is applied only when both parts are non-empty; otherwise the consumer
			// keeps whatever token it already holds.
			if(!TextUtils.isEmpty(mKey) && !TextUtils.isEmpty(mSecret))
				mOAuthConsumer.setTokenWithSecret(mKey, mSecret);
			
			HttpRequestAdapter signed   = (HttpRequestAdapter) mOAuthConsumer.sign(pRequest);
			request = (Request) signed.unwrap();

		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
		
		if(mUseCache && mForceCache) {
			// Cache lookups use the original request, not the signed one.
			Response res = CacheMgr.get(pRequest);
			if(res != null) {
				return res;
			}
		}
		
		try {
			Response res = super.execute(request);
			if(res.getStatus() == 200) {
				// The saved result replaces res, so the caller receives what CacheMgr returns.
				if(mUseCache) res = CacheMgr.save(res);
			}
			return res;
		} catch (IOException e) {
			// fall back to a cached response for GET requests when the network fails
			if(mUseCache && pRequest.getMethod().equals("GET")) {
				Response res = CacheMgr.get(pRequest);
				if(res == null) {
					// With no cached copy, the original network exception propagates.
					throw e;
				}
				else return res;
			}
			throw e;
		}
	}
	
}
