/*
 * Retrofit search calls for suggestions, either across all forums or within one forum by its id.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.ListSuggestions;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SearchApi {
    /**
     * page and perPage are Integers here, so null omits them.
     */
    @GET("/api/v1/suggestions/search.json")
    public void searchSuggestions(@Query("query") String query, @Query("page") Integer page, @Query("per_page") Integer perPage, Callback<ListSuggestions> callback);

    /**
     * This forum-scoped variant takes ints, so both paging values are always sent.
     */
    @GET("/api/v1/forums/{forum_id}/suggestions/search.json")
    public void searchForumSuggestions(@Query("query") String query, @Path("forum_id") int forumId, @Query("page") int page, @Query("per_page") int pageElementSize, Callback<ListSuggestions> callback);
}
