/*
 * Holds the application context and an optional Retrofit error handler, which subclasses read
 * through the protected getters.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import retrofit.ErrorHandler;

abstract public class BaseService
{
    private Context mContext;
    /**
     * Stays null until setErrorHandler is called.
     */
    private ErrorHandler mErrorHandler;
    
    public BaseService(Context context) {
        // Keeps the application context rather than the caller's, so a null context fails here.
        mContext = context.getApplicationContext();
    }
    
    public void setErrorHandler(ErrorHandler handler) {
        mErrorHandler = handler;
    }
    
    protected Context getContext() {
        return mContext;
    }
    
    protected ErrorHandler getErrorHandler() {
        return mErrorHandler;
    }
    
}
