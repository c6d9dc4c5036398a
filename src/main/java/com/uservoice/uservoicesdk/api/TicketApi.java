/*
 * Creates a support ticket as a form-encoded POST. Email, name and message are fixed fields, and
 * the map adds any extra fields. The reply arrives as raw JSON.
 */
package com.uservoice.uservoicesdk.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface TicketApi {
    @POST("/api/v1/tickets.json")
    @FormUrlEncoded
    public void createTicket(@Field("email") String email, @Field("name") String name, @Field("ticket[message]") String message, @FieldMap Map<String, String> params, Callback<JsonElement> callback);
}
