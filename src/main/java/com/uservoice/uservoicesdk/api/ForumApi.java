/*
 * Retrofit calls for forums, their suggestions and suggestion comments, each answered
 * asynchronously through a callback. Reads return typed beans, while writes return raw JSON. The
 * {id}, {forumId} and {suggestionId} placeholders are filled from the @Path arguments.
 */
package com.uservoice.uservoicesdk.api;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListSuggestions;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ForumApi {
    @GET("/api/v1/forums/{id}.json")
    public void getForum(@Path("id") int id, Callback<Forum> callback);
    /**
     * The page size and the page number differ in type. perPage is an Integer, so passing null
     * leaves per_page out of the request, while page is an int and is always sent.
     */
    @GET("/api/v1/forums/{id}/suggestions.json")
    public void getForumSuggestions(@Query("page") int page, @Query("per_page") Integer perPage,@Query("sort") String order, @Query("filter") String filter, @Path("id") int forumId, Callback<ListSuggestions> callback);
    /**
     * All four newSuggestion overloads post to the same URL. An int cannot be null, so each
     * combination of optional category_id and votes needs its own signature. This one sends both.
     */
    @POST("/api/v1/forums/{id}/suggestions.json")
    public void newSuggestion(@Path("id") int id, @Query("suggestion[category_id]") int selectedCategoryId, @Query("suggestion[title]") String title, @Query("suggestion[text]") String text, @Query("suggestion[votes]") int votes, Callback<JsonElement> jsonElementCallback);
    @POST("/api/v1/forums/{id}/suggestions.json")
    public void newSuggestion(@Path("id") int id, @Query("suggestion[title]") String title, @Query("suggestion[text]") String text, @Query("suggestion[votes]") int votes, Callback<JsonElement> jsonElementCallback);
    /**
     * This form sends only the title and the text, so the server's defaults apply for category and
     * votes.
     */
    @POST("/api/v1/forums/{id}/suggestions.json")
    public void newSuggestion(@Path("id") int id, @Query("suggestion[title]") String title, @Query("suggestion[text]") String text, Callback<JsonElement> jsonElementCallback);
    @POST("/api/v1/forums/{id}/suggestions.json")
    public void newSuggestion(@Path("id") int id, @Query("suggestion[category_id]") int selectedCategoryId, @Query("suggestion[title]") String title, @Query("suggestion[text]") String text, Callback<JsonElement> jsonElementCallback);
    /**
     * per_page is an Integer here too, so null omits it. The sort value is passed through
     * unchecked.
     */
    @GET("/api/v1/forums/{forumId}/suggestions/{suggestionId}/comments.json")
    public void getComment(@Query("page") int page, @Query("per_page") Integer per_page, @Query("sort") String sort, @Path("forumId") int forumId, @Path("suggestionId") int suggestionId, Callback<ListComments> callback);
    /**
     * The boolean is written as "true" or "false" in the query string, so one call both subscribes
     * and unsubscribes.
     */
    @POST("/api/v1/forums/{forumId}/suggestions/{suggestionId}/watch.json")
    public void subscribeSuggestion(@Path("forumId") int forumId, @Path("suggestionId") int suggestionId, @Query("subscribe") boolean subscribe, Callback<JsonElement> jsonElementCallback);
    /**
     * The comment text travels as a query parameter, not as a request body.
     */
    @POST("/api/v1/forums/{forumId}/suggestions/{suggestionId}/comments.json")
    public void createComment(@Path("forumId") int forumId, @Path("suggestionId") int suggestionId, @Query("comment[text]") String text, Callback<JsonElement> jsonElementCallback);
}
