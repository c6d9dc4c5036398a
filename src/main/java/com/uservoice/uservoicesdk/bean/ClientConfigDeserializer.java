/*
 * Turns a response whose object wraps the configuration under "client" into a ClientConfig, using
 * a plain Gson so only the annotated field names shape the result.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * ClientConfig deserializer.
 *
 */
public class ClientConfigDeserializer implements JsonDeserializer<ClientConfig> {
    @Override
    public ClientConfig deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // If there is no "client" member, get yields null and Gson returns null; a non-object
        // element makes getAsJsonObject throw.
        return new Gson().fromJson(json.getAsJsonObject().get("client"), ClientConfig.class);
    }
}
