/*
 * Retrofit calls that fetch the client configuration, either the default one or the current
 * client's, each delivered asynchronously through a callback.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.ClientConfig;

import retrofit.Callback;
import retrofit.http.GET;

public interface ClientConfigApi {
    @GET("/api/v1/clients/default.json")
    public void getDefaultConfig(Callback<ClientConfig> callback);
    @GET("/api/v1/client.json")
    public void getConfig(Callback<ClientConfig> callback);
}
