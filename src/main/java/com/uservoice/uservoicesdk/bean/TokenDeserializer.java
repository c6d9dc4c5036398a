/*
 * Pulls the object under the "token" key out of a response and maps it to a Token with a plain
 * Gson.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Token deserializer.
 *
 */
public class TokenDeserializer implements JsonDeserializer<Token> {

    @Override
    public Token deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // A missing "token" member gives null from get, and Gson then returns null instead of a
        // Token.
        return new Gson().fromJson(json.getAsJsonObject().get("token"), Token.class);
    }
}
