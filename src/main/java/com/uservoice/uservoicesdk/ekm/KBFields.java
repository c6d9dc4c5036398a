/*
 * Maps knowledge-base article JSON onto Article objects and reads a language-code list from a JSON
 * data object. The string constants are the JSON key names. extractArticleFields walks the
 * ArticleFields enum and, for each constant, reads the matching key and calls one Article setter,
 * so the enum decides which keys are read. extractSupportedLanguages only reads the LanguageCode
 * array. Both methods are static, swallow JSON errors and return whatever they could fill.
 */
package com.uservoice.uservoicesdk.ekm;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declare the fields of knowledge base article.
 */
public class KBFields {
    private static final String TAG = KBFields.class.getSimpleName();

    public static final String DATA = "DATA";
    public static final String ID = "FId";
    public static final String ASUS_KB_NO = "UAsusKbNo";
    public static final String NAME = "FName";
    public static final String CREATE_TIME = "FCreateTime";
    public static final String UPDATE_TIME = "FUpdateTime";
    public static final String PROBLEM = "FProblem";
    public static final String CONTENT = "FContent";
    public static final String STATUS = "FStatus";
    public static final String LANGUAGE = "FLanguage";
    public static final String APP_CATALOG = "FAppCatalog";
    public static final String PUBLIC_TO_APP = "FPublicToApp";
    public static final String DISPLAY_IN_NEWS = "FDisplayInNews";
    public static final String DISPLAY_IN_TOP_FAQ = "FDisplayInTopFAQ";
    public static final String PRIORITY01 = "FPriority01";// Catalog
    public static final String PRIORITY02 = "FPriority02";// News
    public static final String PRIORITY03 = "FPriority03";// TopFAQ
    public static final String START_DATE = "FStartDate";
    public static final String END_DATE = "FEndDate";
    public static final String LANGUAGE_CODES = "LanguageCode";
    public static final String IS_CACHED_DATA = "CachedData";

    /**
     * These are the fields extractArticleFields reads, in declaration order. Each constant needs a
     * case in that switch, because the default case silently ignores a constant that has none.
     */
    public enum ArticleFields {
        ASUS_KB_NO,
        APP_CATALOG,
        NAME,
        START_DATE,
        UPDATE_TIME,
        CONTENT,
        LANGUAGE,
        PRIORITY01,
        PRIORITY02,
        PRIORITY03,
    }

    /**
     * Fills article, or a new Article when article is null, and returns that same object. Each
     * field is read inside its own try. A missing key, a wrong type or an unparsable date
     * therefore skips only that field and leaves the article's earlier value for it unchanged.
     */
    public static Article extractArticleFields(JSONObject articleFields, Article article) {
        Topic topic;
        // The two patterns differ only in the fractional-second part. START_DATE is parsed without
        // it, while UPDATE_TIME needs a dot and at least one digit. DateFormat.parse(String) need
        // not consume the whole text, so a start date that carries a fraction still parses. An
        // update time with no fraction throws ParseException and is skipped. Both patterns use the
        // default time zone.
        SimpleDateFormat simpleDateFormatFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat simpleDateFormatTo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
        Date parsedDate;

        if (null == article) {
            article = new Article();
        }

        for (ArticleFields field : ArticleFields.values()) {
            try {
                switch (field) {
                    case ASUS_KB_NO:
                        article.setId(articleFields.getString(KBFields.ASUS_KB_NO));
                        break;
                    case APP_CATALOG:
                        String catalogName = articleFields.getString(KBFields.APP_CATALOG);
                        // A fresh Topic holding only the catalog name replaces any topic the
                        // article already had.
                        topic = new Topic();
                        topic.setName(catalogName);
                        article.setTopic(topic);
                        break;
                    case NAME:
                        article.setTitle(articleFields.getString(KBFields.NAME));
                        break;
                    case START_DATE:
                        parsedDate = simpleDateFormatFrom.parse(articleFields.getString(KBFields.START_DATE));
                        // The parsed instant is kept to the millisecond, wrapped as a
                        // java.sql.Date.
                        article.setCreatedAt(new java.sql.Date(parsedDate.getTime()));
                        break;
                    case UPDATE_TIME:
                        parsedDate = simpleDateFormatTo.parse(articleFields.getString(KBFields.UPDATE_TIME));
                        article.setUpdatedAt(new java.sql.Date(parsedDate.getTime()));
                        break;
                    case CONTENT:
                        String answerHTML = articleFields.getString(KBFields.CONTENT);
                        // The same HTML string is stored as both the HTML answer and the plain
                        // answer; no tags are stripped here.
                        article.setAnswerHTML(answerHTML);
                        article.setAnswer(answerHTML);
                        break;
                    case LANGUAGE:
                        article.setLanguageCode(articleFields.getString(KBFields.LANGUAGE));
                        break;
                    // JSONObject.getInt accepts a number or a numeric string. Anything else throws
                    // JSONException, and this priority is left as it was.
                    case PRIORITY01://Catalog
                        article.setCatalogPriority(articleFields.getInt(KBFields.PRIORITY01));
                        break;
                    case PRIORITY02://News
                        article.setNewsPriority(articleFields.getInt(KBFields.PRIORITY02));
                        break;
                    case PRIORITY03://TopFAQ
                        article.setTopFAQPriority(articleFields.getInt(KBFields.PRIORITY03));
                        break;
                    default:
                }
            } catch (ParseException e) {
                //nothing to do
            } catch (JSONException e) {
                //nothing to do
            }
        }

        return article;
    }

    /**
     * Returns the LanguageCode array as strings. It returns an empty array when the key is
     * missing, is not an array, or holds no items, and these cases are only logged.
     */
    public static String[] extractSupportedLanguages(JSONObject jsonDataFields) {
        String[] supportedLanguages = new String[]{};
        try {
            JSONArray jsonLanguages = jsonDataFields.getJSONArray(LANGUAGE_CODES);
            int count = jsonLanguages.length();
            if (count > 0) {
                supportedLanguages = new String[count];
                for (int i = 0; i < count; i++) {
                    supportedLanguages[i] = jsonLanguages.getString(i);
                }
            } else {
                LogUtils.d(TAG, "Empty language codes!");
            }
        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }

        return supportedLanguages;
    }
}
