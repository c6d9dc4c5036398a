/*
 * Builds Retrofit service proxies for the API. Every public overload funnels into the
 * eight-argument createService, and the shorter forms fill in UserVoiceZenUIApiConfig.API_URL and
 * TOKEN when no endpoint or consumer token is given. That method adds a client-version header to
 * each request and registers custom Gson deserializers. It also signs requests with OAuth only
 * when the consumer token is complete, and turns caching on for ClientConfigApi.
 */
package com.uservoice.uservoicesdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ArticleDeserializer;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.ClientConfigDeserializer;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ForumDeserializer;
import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.bean.TokenDeserializer;
import com.uservoice.uservoicesdk.rest.RetrofitHttpOAuthConsumer;
import com.uservoice.uservoicesdk.rest.SignedOkClient;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public final class ServiceGenerator {
    /**
     * Shared by every adapter built here. NONE means no request logging, and the isEnableLogging
     * argument does not change it.
     */
    private static RestAdapter.LogLevel sLogLevel = RestAdapter.LogLevel.NONE;

    private ServiceGenerator() {
        // No instances.
    }

    /**
     * Wraps the raw strings as the consumer Token and passes no user token. Requests are therefore
     * signed with consumer credentials alone, and only when both strings are non-empty.
     */
    public static <S> S createService(Context context, String apiUrl,
                                      String oauthToken,
                                      String oauthTokenSecret,
                                      boolean forceCache,
                                      Class<S> serviceClass, ErrorHandler handler) {
        return createService(context, forceCache, serviceClass, apiUrl, new Token(oauthToken, oauthTokenSecret), null, handler);
    }

    /**
     * These four convenience forms target the configured default URL and token. They differ only
     * in whether a user token and an error handler are supplied, passing null for whichever is
     * absent.
     */
    public static <S> S createService(Context context, boolean forceCache, Class<S> serviceClass, ErrorHandler handler) {
        return createService(context, forceCache, serviceClass, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN, null, handler);
    }

    public static <S> S createService(Context context, boolean forceCache, Class<S> serviceClass, Token userToken, ErrorHandler handler) {
        return createService(context, forceCache, serviceClass, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN, userToken, handler);
    }

    public static <S> S createService(Context context, boolean forceCache, Class<S> serviceClass) {
        return createService(context, forceCache, serviceClass, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN, null, null);
    }

    public static <S> S createService(Context context, boolean forceCache, Class<S> serviceClass, Token userToken) {
        return createService(context, forceCache, serviceClass, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN, userToken, null);
    }


    public static <S> S createService(Context context, boolean forceCache, Class<S> serviceClass, String apiUrl,
                                      Token consumeToken,
                                      Token userToken,
                                      ErrorHandler handler) {
        // The final true is never read by the method it calls.
        return createService(context, forceCache, serviceClass, apiUrl, consumeToken, userToken, handler,true);
    }

    /**
     * 根據 Retrofit 的 Service Class 產生 Service Instance
     *
     * @param context          Context
     * @param forceCache       是否強制使用暫存
     * @param serviceClass     Retrofit 的 Service Class
     * @param apiUrl           API Url
     * @param consumeToken     consume token
     * @param userToken        user oauth token
     * @param handler          Retrofit 錯誤處理者
     * @param isEnableLogging  目前未使用
     * @return                 Service Class
     */
    public static <S> S createService(Context context, boolean forceCache, Class<S> serviceClass, String apiUrl,
                                      Token consumeToken,
                                      Token userToken,
                                      ErrorHandler handler,boolean isEnableLogging) {
        // A new interceptor is built per service. It stamps each request with the SDK version,
        // e.g. uservoice-android-2.0 when getVersion() returns 2.0.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("API-Client", String.format("uservoice-android-%s", UserVoice.getVersion()));
            }
        };
        // Forum, Article, Token and ClientConfig get hand-written deserializers, while every other
        // bean falls back to Gson's reflective field mapping.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Forum.class, new ForumDeserializer());
        gsonBuilder.registerTypeAdapter(Article.class, new ArticleDeserializer());
        gsonBuilder.registerTypeAdapter(Token.class, new TokenDeserializer());
        gsonBuilder.registerTypeAdapter(ClientConfig.class, new ClientConfigDeserializer());
        // The offset is parsed, so "2015/03/01 12:00:00 +0000" is read as UTC.
        gsonBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss Z");
        // This unsigned client is the one used when the consumer token is null or either of its
        // parts is empty.
        SignedOkClient client = new SignedOkClient();
        client.setForceCache(forceCache);
        // The client is replaced here, so forceCache must be set again on the new instance. A user
        // token is attached only inside this branch, which means it is dropped when the consumer
        // token is incomplete.
        if (consumeToken != null && !TextUtils.isEmpty(consumeToken.getOauthToken()) && !TextUtils.isEmpty(consumeToken.getOauthTokenSecret())) {
            client = new SignedOkClient(new RetrofitHttpOAuthConsumer(consumeToken.getOauthToken(), consumeToken.getOauthTokenSecret()));
            client.setForceCache(forceCache);
            if (userToken != null && !TextUtils.isEmpty(userToken.getOauthToken()) && !TextUtils.isEmpty(userToken.getOauthTokenSecret())) {
                client.setTokenWithSecret(userToken.getOauthToken(), userToken.getOauthTokenSecret());
            }
        }
        // Types are compared by class name, and only ClientConfigApi services get enableCache, on
        // top of whatever forceCache already set.
        if (serviceClass.getName().equals(ClientConfigApi.class.getName())){
            client.enableCache();
        }
        RestAdapter.Builder builder = new RestAdapter.Builder().setRequestInterceptor(requestInterceptor).setConverter(new GsonConverter(gsonBuilder.create())).setLogLevel(sLogLevel).setClient(client).setEndpoint(apiUrl);
        // Without a handler, Retrofit keeps its default error handling.
        if (handler != null){
            builder.setErrorHandler(handler);
        }
        RestAdapter adapter = builder.build();
        // The returned proxy turns each annotated interface method into a request against apiUrl.
        return adapter.create(serviceClass);
    }

}
