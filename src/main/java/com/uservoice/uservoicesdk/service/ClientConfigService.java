package com.uservoice.uservoicesdk.service;

import android.content.Context;

import com.uservoice.uservoicesdk.api.ClientConfigApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.bean.ClientConfig;

import retrofit.Callback;

/**
 * Service to retrieve ClientConfig data.
 * 
 * @see ClientConfig
 */
public class ClientConfigService extends BaseService
{
    private ClientConfigApi clientConfigApi;
    private ClientConfigApi cacheClientConfigApi;
    
    public ClientConfigService(Context context) {
        super(context);
    }
    
    /**
     * Request configuration with retrieve it from Server and Cache.
     */
    public void getClientConfig(Callback<ClientConfig> callback) {
        // The same callback is handed to both the cached request and the server request, so it can
        // run twice.
        getCacheService().getConfig(callback);
        getService().getConfig(callback);
    }

    /**
     * Request configuration
     * @param callback 
     * @param useCache true to get configure from cache at first and false to get from server only.
     */
    public void getClientConfig(Callback<ClientConfig> callback, boolean useCache) {
        if (useCache) {
            getCacheService().getConfig(callback);
        }
        
        // The server is always asked. useCache only adds the cached request before it.
        getService().getConfig(callback);
    }
    
    private ClientConfigApi getService() {
        // Created on first use and reused afterwards. The error handler in place at that moment
        // stays in effect, and later setErrorHandler calls do not reach it.
        if (clientConfigApi == null) {
            clientConfigApi = ServiceGenerator.createService(getContext(), false, ClientConfigApi.class, getErrorHandler());
        }
        
        return clientConfigApi;
    }
    
    private ClientConfigApi getCacheService() {
        if (cacheClientConfigApi == null) {
            // true selects the cached variant. It is kept separately from the server API.
            cacheClientConfigApi = ServiceGenerator.createService(getContext(), true, ClientConfigApi.class, getErrorHandler());
        }
        
        return cacheClientConfigApi;
    }
}
