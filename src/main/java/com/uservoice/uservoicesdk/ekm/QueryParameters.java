/*
 * Holds the key/value pairs of an API query string and renders them as one string. The constructor
 * registers the app credentials through addParameter. Only keys registered that way can later be
 * changed through setParameter or setParameters. A null or empty value is stored as null, which
 * keeps the key registered but leaves it out of toString. clone gives a separate instance whose
 * map is a shallow copy.
 */
package com.uservoice.uservoicesdk.ekm;

import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * EKM: Format of query string parameters.
 */
public class QueryParameters {
    private static final String TAG = "QueryParameters";

    public static final String APP_ID = "AppID";
    public static final String APP_PASSWORD = "AppPassword";
    public static final String APP_CATALOG = "App_Catalog";//Catalog
    public static final String LANGUAGE = "Language";//Language code
    public static final String FIELD = "Field";//Fields
    public static final String PAGE = "Page";
    public static final String PER_PAGE = "Per_Page";
    public static final String STATUS = "Status";
    public static final String DISPLAY = "Display";
    public static final String SORT = "Sort";
    public static final String QUERY = "Query";//Search query
    public static final String START_DATE = "StartDate";
    public static final String END_DATE = "EndDate";
    public static final String KB_NO = "KB_NO";
    public static final String SCORE = "Score";
    public static final String MEMBER_ID = "Member_Id";
    public static final String DEVICE_BRAND = "Device_Brand";
    public static final String DEVICE_MODEL = "Device_Model";
    public static final String COUNTRY = "Country";
    public static final String SERIAL_NUMBER = "SN";

    //Used parameters value
    public static final String DISPLAY_ALL = "All";
    public static final String DISPLAY_NEWS = "News";
    public static final String DISPLAY_TOPFAQ = "TopFAQ";
    /**
     * Comma-separated field numbers sent under the Field key; each larger set contains every
     * number of the one before it.
     */
    public static final String ARTICLE_FIELDS_KB_NO = "2";
    public static final String ARTICLE_FIELDS_BASIC = "2,3,9,10";
    public static final String ARTICLE_FIELDS_STANDARD = "2,3,4,5,7,9,10,17";
    public static final String ARTICLE_FIELDS_ADVANCED = "2,3,4,5,7,9,10,14,15,16,17";
    //The catalog prefix.
    public static final String ARTICLE_CATALOG_CSC_PREFIX = "CSC-";
    public static final String ARTICLE_CATALOG_ZENUI_PREFIX = "ZenUI-";
    public static final String ARTICLE_CATALOGS_ALL = "";
    //Article status query
    public static final String ARTICLE_STATUS_QUERY_ALL = "all";
    public static final String ARTICLE_STATUS_QUERY_PUBLISHED = "published";
    public static final String ARTICLE_STATUS_QUERY_UNPUBLISHED = "unpublished";
    //Article sort rule
    public static final String ARTICLES_SORT_PRIORITY = "priority";//Priority
    public static final String ARTICLES_SORT_NEWEST = "newest";
    public static final String ARTICLES_SORT_OLDEST = "oldest";

    /**
     * Maps each registered key to its value; a key mapped to null is registered but unset. A
     * HashMap keeps no fixed order, so the order of pairs in toString is not fixed either.
     */
    Map<String, Object> mParameters = new HashMap<>();

    /**
     * clone creates instances through this no-arg constructor. Every clone therefore first
     * registers the credentials and then has its whole map replaced.
     */
    QueryParameters() {
        String appId = "YOUR_APP_ID";
        String appPassword = "YOUR_APP_PASSWORD";
        addParameter(QueryParameters.APP_ID, appId);
        addParameter(QueryParameters.APP_PASSWORD, appPassword);
    }

    /**
     * Generate the query part of the URL.
     *
     * @return URL format string.
     */
    @Override
    public String toString() {
        final StringBuilder queryString = new StringBuilder();
        // Pairs with a null value are skipped, and an ampersand goes only before the second and
        // later pairs. For example, {AppID=a, Page=null, Sort=newest} renders as
        // AppID=a&Sort=newest, with the two pairs in either order.
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            if (entry.getValue() != null) {
                if (queryString.toString().length() > 0) {
                    queryString.append("&");
                }
                queryString.append(entry.getKey().toString());
                queryString.append("=");
                queryString.append(entry.getValue().toString());
            }
        }
        return queryString.toString();
    }

    public void setParameters(Map<String, Object> params) {
        if (null == params) {
            return;
        }
        // Null values in params are skipped, so they leave the current value in place. An empty
        // string does reach setParameter and clears the value. Unknown keys are logged and
        // ignored.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                setParameter(entry.getKey().toString(), entry.getValue());
            }
        }
    }

    /**
     * Override settings, include null.
     *
     * @param key   Query key
     * @param value Query value
     */
    void addParameter(String key, Object value) {
        // Unlike setParameter, this also creates new keys, and that is how a key becomes settable.
        if (null == value || value.toString().isEmpty()) {
            mParameters.put(key, null);
        } else {
            mParameters.put(key, value);
        }
    }

    /**
     * Only set the known parameter, include null.
     *
     * @param key   Query key
     * @param value Query value
     */
    public void setParameter(String key, Object value) {
        if (!mParameters.containsKey(key)) {
            LogUtils.w(TAG, "Unable to set key", key);
            return;
        }

        if (null == value || value.toString().isEmpty()) {
            mParameters.put(key, null);
        } else {
            mParameters.put(key, value);
        }
    }

    public Object getParameter(String key) {
        return mParameters.get(key);
    }

    /**
     * Returns the actual parameters currently is used.
     *
     * @return The actual parameters currently is used.
     */
    public Map<String, Object> getCurrentParameters() {
        // The live map is returned, so changes made through it alter this instance, including
        // adding new keys.
        return mParameters;
    }

    @SuppressWarnings("unchecked")
    private void setParametersMap(Map mapParameters) {
        this.mParameters = (Map<String, Object>) mapParameters;
    }

    //Creates a new instance holding a copy of the parameters map.
    @Override
    public Object clone() {
        Class cloneableClass = this.getClass();
        QueryParameters params = null;
        try {
            // newInstance runs the no-arg constructor of the runtime class, so a subclass needs an
            // accessible one for cloning to work.
            params = (QueryParameters) cloneableClass.newInstance();
            // HashMap.clone copies the map but not the values, so mutable values are shared
            // between the two instances. Any failure while creating or copying yields null instead
            // of an exception.
            params.setParametersMap((Map) ((HashMap) mParameters).clone());
        } catch (Exception e) {
            params = null;
        }
        return params;
    }
}
