/*
 * Wraps another callback so a subclass can act on results before they are passed on. The final
 * onSuccess and onFail methods route into overridable intercept methods. By default these log and
 * forward to the wrapped callback, or drop the call when it is null.
 */
package com.uservoice.uservoicesdk.ekm;

import com.uservoice.uservoicesdk.util.LogUtils;

public abstract class EKMApiCallbackInterceptor<T> extends
        EKMApiCallback<T> {
    
    private final static String TAG = EKMApiCallbackInterceptor.class.getSimpleName();
    
    EKMApiCallback<T> mOriginalCallback = null;
    
    public EKMApiCallbackInterceptor(EKMApiCallback<T> originalCallback){
        mOriginalCallback = originalCallback;
    }
    
    @Override
    public final void onSuccess(T result) {
        interceptOnSuccess(result);
    }

    @Override
    public final void onSuccess(T result, boolean isCache) {
        if( isCache ){
            interceptCacheCallbackOnSuccess(result);
        }else{
            interceptOnSuccess(result);
        }
    }

    @Override
    public final void onFail(Response response) {
        interceptOnFail(response);
    }
    
    public void interceptOnSuccess(T result){
        LogUtils.v(TAG, "interceptOnSuccess");
        if( null != mOriginalCallback ) {
        	mOriginalCallback.onSuccess(result);
        }
    }

    /**
     * Receives cached results but forwards them through the one-argument onSuccess, so the wrapped
     * callback cannot tell cached results from fresh ones.
     */
    public void interceptCacheCallbackOnSuccess(T result){
        LogUtils.v(TAG, "interceptCacheCallbackOnSuccess");
        if( null != mOriginalCallback ) {
        	mOriginalCallback.onSuccess(result);    
        }
    }

    public void interceptOnFail(Response response){
        LogUtils.v(TAG, "interceptOnFail");
        if( null != mOriginalCallback ) {
        	mOriginalCallback.onFail(response);
        }
    }
}
