package com.uservoice.uservoicesdk.bean;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Article deserializer.
 *
 */
public class ArticleDeserializer implements JsonDeserializer<Article> {

    @Override
    public Article deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // A plain builder with no custom deserializers registered, so fromJson does not call back
        // into this class.
        final GsonBuilder gson = new GsonBuilder();
        // The offset is parsed, so "+0000" times are read as UTC whatever the device's time zone.
        gson.setDateFormat("yyyy/MM/dd HH:mm:ss Z");
        final JsonElement jsonArticle = json.getAsJsonObject().get("article");
        if(jsonArticle == null) {
            // No "article" wrapper: the element itself is the article
            return gson.create().fromJson(json, Article.class);
        } else {
            return gson.create().fromJson(jsonArticle, Article.class);
        }
    }
}
