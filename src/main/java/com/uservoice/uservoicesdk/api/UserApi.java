/*
 * OAuth user calls: getRequestToken obtains a request token, which findOrCreateUser then sends
 * with an email and display name to receive a user Token.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Query;

public interface UserApi {
    @POST("/api/v1/oauth/request_token.json")
    public void getRequestToken(Callback<Token> callback);
    @POST("/api/v1/users.json")
    public void findOrCreateUser(@Query("user[email]") String email, @Query("user[display_name]") String displayName, @Query("request_token") String requestToken, Callback<Token> callback);
}
