/*
 * Reads a Forum from JSON that either wraps it under "forum" or is the forum object itself.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Forum deserializer.
 *
 */
public class ForumDeserializer implements JsonDeserializer<Forum> {

    @Override
    public Forum deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // A fresh Gson without this deserializer registered is used, so parsing the inner object
        // cannot call back into this method.
        if(json.getAsJsonObject().has("forum")) {
            return new Gson().fromJson(json.getAsJsonObject().get("forum"), Forum.class);
        }
        return new Gson().fromJson(json, Forum.class);
    }
}
