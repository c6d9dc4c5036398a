package com.uservoice.uservoicesdk.service;

import android.content.Context;
import android.os.Build;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.ArticleApi;
import com.uservoice.uservoicesdk.api.EKMApiConfig;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.UserVoiceZenCareApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceZenUIApiConfig;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.AppCatalog;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.EKMApiCallbackInterceptor;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKBDetail;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKBList;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKeywords;
import com.uservoice.uservoicesdk.ekm.EKMApiGetLanguages;
import com.uservoice.uservoicesdk.ekm.EKMApiRateKB;
import com.uservoice.uservoicesdk.ekm.GetKeywordsQueryParameters;
import com.uservoice.uservoicesdk.ekm.GetLanguagesQueryParameters;
import com.uservoice.uservoicesdk.ekm.KBDetailQueryParameters;
import com.uservoice.uservoicesdk.ekm.KBListQueryParameters;
import com.uservoice.uservoicesdk.ekm.RateKBQueryParameters;
import com.uservoice.uservoicesdk.ekm.SupportedLanguages;
import com.uservoice.uservoicesdk.util.AsyncTaskUtil;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;

/**
 * Articles service for consumers
 * 
 * Utilizes {@link EKMApiGetKBList}, {@link EKMApiGetKBDetail} and {@link EKMApiRateKB}
 * 
 * @see EKMApiGetKBList
 * @see EKMApiGetKBDetail
 * @see EKMApiRateKB
 */
public class ArticleService extends BaseService
{
    private static final String TAG = "ArticleService";

    /**
     * Fallback language. Requests in any other language get an interceptor that repeats the query
     * once in this language when the result comes back empty.
     */
    private static final String DEFAULT_LANGUAGE = "en-US";

    public ArticleService(Context context) {
        super(context);
    }

    /**
     * Retrieve articles list by specific field and language. Status of articles depends on
     * whether draft articles are shown.
     * 
     * @param appCatalog
     *            KnowledgeBase under the specific catalog
     * @param field
     *            To specify the field associated with the knowledgebase.
     * @param language
     *            To specify the support language code
     * @param queries
     *            Optional queries
     * @param callback
     *            {@link EKMApiCallback}
     * @see EKMApiGetKBList
     * @see com.uservoice.uservoicesdk.ekm.KBListQueryParameters
     * @see com.uservoice.uservoicesdk.bean.ListArticles
     * @see com.uservoice.uservoicesdk.ekm.SupportedLanguages
     */
    public void getArticlesList(String appCatalog, String field, String language, Map<String, Object> queries, EKMApiCallback<ListArticles> callback) {
        // Normalizes the tag to an entry of the supported list, or to a close or default language.
        // See assertLanguage.
        language = assertLanguage(getContext(), language);

        // A null map is replaced by a new one. A caller's map is modified in place and keeps its
        // own Status if it has one.
        queries = checkArticleStatusQueryParameter(queries);

        // The news catalog name is matched case-insensitively. That catalog is served by
        // getNewsArticlesList, which sets its own Display and Sort.
        if (AppCatalog.getAppCatalogName(AppCatalog.ZenUI.News).equalsIgnoreCase(appCatalog)) {
            getNewsArticlesList(field, language, queries, callback);
        } else {
            KBListQueryParameters parameters = new KBListQueryParameters();
            parameters.setParameter("App_Catalog", appCatalog);
            parameters.setParameter("Field", field);
            parameters.setParameter("Language", language);
            parameters.setParameter("Sort", "priority");
            parameters.setParameters(queries);

            // Only non-default languages are wrapped. An empty en-US result goes straight to the
            // callback, so the fallback never repeats.
            if (DEFAULT_LANGUAGE.equalsIgnoreCase(language)) {
                AsyncTaskUtil.executeInParallel(
                        new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, parameters, callback),
                        true);
            } else {
                EKMApiCallbackInterceptor<ListArticles> interceptor = generateEmptyKBListChecker(callback, parameters);
                AsyncTaskUtil.executeInParallel(
                        new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, parameters, interceptor),
                        true);
            }
        }
    }

    /**
     * Search articles list by specific catalog, field and language. Status of articles depends on
     * whether draft articles are shown.
     * 
     * @param appCatalog
     *            KnowledgeBase under the specific catalog
     * @param field
     *            To specify the field associated with the knowledgebase.
     * @param language
     *            To specify the support language code
     * @param query
     *            Required query
     * @param queries
     *            Optional queries
     * @param callback
     *            {@link EKMApiCallback}
     * @see EKMApiGetKBList
     * @see com.uservoice.uservoicesdk.ekm.KBListQueryParameters
     * @see com.uservoice.uservoicesdk.bean.ListArticles
     * @see com.uservoice.uservoicesdk.ekm.SupportedLanguages
     */
    public void searchArticles(String appCatalog, String field, String language, String query, Map<String, Object> queries, EKMApiCallback<ListArticles> callback) {
        language = assertLanguage(getContext(), language);

        queries = checkArticleStatusQueryParameter(queries);
        // This is written into the caller's map when one was given, so a reused map carries Query
        // and Status into later calls.
        queries.put("Query", query);

        if (AppCatalog.getAppCatalogName(AppCatalog.ZenUI.News).equalsIgnoreCase(appCatalog)) {
            // The search text travels in queries, so a news search is a news list filtered by
            // Query.
            getNewsArticlesList(field, language, queries, callback);
        } else {
            KBListQueryParameters parameters = new KBListQueryParameters();
            parameters.setParameter("App_Catalog", appCatalog);
            parameters.setParameter("Field", field);
            parameters.setParameter("Language", language);
            parameters.setParameters(queries);

            // Search passes false here and has no en-US fallback, so an empty result reaches the
            // callback unchanged.
            AsyncTaskUtil.executeInParallel(
                    new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, parameters, callback),
                    false);
        }
    }

    /**
     * Retrieve news articles list by specific field and language. Status of articles depends on
     * whether draft articles are shown.
     * 
     * @param field
     *            To specify the field associated with the knowledgebase.
     * @param language
     *            To specify the support language code
     * @param queries
     *            Optional queries
     * @param callback
     *            {@link EKMApiCallback}
     * @see EKMApiGetKBList
     * @see com.uservoice.uservoicesdk.ekm.KBListQueryParameters
     * @see com.uservoice.uservoicesdk.bean.ListArticles
     * @see com.uservoice.uservoicesdk.ekm.SupportedLanguages
     */
    public void getNewsArticlesList(String field, String language, Map<String, Object> queries, EKMApiCallback<ListArticles> callback) {
        language = assertLanguage(getContext(), language);

        queries = checkArticleStatusQueryParameter(queries);
        // These override any Display or Sort the caller put in queries.
        queries.put("Display", "News");
        queries.put("Sort", "priority");

        String appCatalog = "";

        KBListQueryParameters parameters = new KBListQueryParameters();
        parameters.setParameter("App_Catalog", appCatalog);
        parameters.setParameter("Field", field);
        parameters.setParameter("Language", language);
        parameters.setParameters(queries);

        if (DEFAULT_LANGUAGE.equalsIgnoreCase(language)) {
            AsyncTaskUtil.executeInParallel(
                    new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, parameters, callback), true);
        } else {
            EKMApiCallbackInterceptor<ListArticles> interceptor = generateEmptyKBListChecker(callback, parameters);
            AsyncTaskUtil.executeInParallel(
                    new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, parameters, interceptor),
                    true);
        }
    }

    /**
     * Retrieve top FAQ articles list for the ZenUI catalog.
     * 
     * Status of articles depends on whether draft articles are shown.
     * 
     * @param language
     *            To specify the support language code
     * @param queries
     *            Optional queries
     * @param callback
     *            {@link EKMApiCallback}
     * 
     * @see EKMApiGetKBList
     * @see com.uservoice.uservoicesdk.ekm.KBListQueryParameters
     * @see com.uservoice.uservoicesdk.bean.ListArticles
     * @see com.uservoice.uservoicesdk.ekm.SupportedLanguages
     * @see AppCatalog
     */
    public void getZenUITopFAQArticleList(String field, String language, Map<String, Object> queries, EKMApiCallback<ListArticles> callback) {
        // The catalog is sent as the prefix "ZenUI-".
        getTopFAQArticlesList("ZenUI-", field, language, queries, callback);
    }

    /**
     * Retrieve top FAQ articles list for the CSC catalog.
     * 
     * Status of articles depends on whether draft articles are shown.
     * 
     * @param language
     *            To specify the support language code
     * @param queries
     *            Optional queries
     * @param callback
     *            {@link EKMApiCallback}
     * 
     * @see EKMApiGetKBList
     * @see com.uservoice.uservoicesdk.ekm.KBListQueryParameters
     * @see com.uservoice.uservoicesdk.bean.ListArticles
     * @see com.uservoice.uservoicesdk.ekm.SupportedLanguages
     * @see AppCatalog
     */
    public void getCSCTopFAQArticleList(String field, String language, Map<String, Object> queries, EKMApiCallback<ListArticles> callback) {
        // The catalog is sent as the prefix "CSC-".
        getTopFAQArticlesList("CSC-", field, language, queries, callback);
    }

    /**
     * Retrieve top FAQ articles list for the given catalog.
     * 
     * Status of articles depends on whether draft articles are shown.
     * 
     * @param appCatalog
     *            The specific application to assign the category of the articles.
     * @param field
     *            To specify the field associated with the knowledgebase.
     * @param language
     *            To specify the support language code
     * @param queries
     *            Optional queries
     * @param callback
     *            {@link EKMApiCallback}
     * 
     * @see EKMApiGetKBList
     * @see com.uservoice.uservoicesdk.ekm.KBListQueryParameters
     * @see com.uservoice.uservoicesdk.bean.ListArticles
     * @see com.uservoice.uservoicesdk.ekm.SupportedLanguages
     * @see AppCatalog
     */
    public void getTopFAQArticlesList(String appCatalog, String field, String language, Map<String, Object> queries,
            EKMApiCallback<ListArticles> callback)
    {
        language = assertLanguage(getContext(), language);

        queries = checkArticleStatusQueryParameter(queries);
        // These override any Display or Sort the caller put in queries.
        queries.put("Display", "TopFAQ");
        queries.put("Sort", "priority");

        KBListQueryParameters parameters = new KBListQueryParameters();
        parameters.setParameter("App_Catalog", appCatalog);
        parameters.setParameter("Field", field);
        parameters.setParameter("Language", language);
        parameters.setParameters(queries);

        if (DEFAULT_LANGUAGE.equalsIgnoreCase(language)) {
            AsyncTaskUtil.executeInParallel(
                    new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, parameters, callback), true);
        } else {
            EKMApiCallbackInterceptor<ListArticles> interceptor = generateEmptyKBListChecker(callback, parameters);
            AsyncTaskUtil.executeInParallel(
                    new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, parameters, interceptor),
                    true);
        }
    }

    /**
     * Mark article to be read, by retrieve article by articleId and its default language, if any.
     * 
     * @param articleId
     *            KB_No
     * @param language
     *            To specify the support language code
     * @param callback
     */
    public void reportArticleRead(Object articleId, String language, EKMApiCallback<Article> callback) {
        // Field is fixed to "2".
        getArticleAndReportRead(articleId, "2", language, callback);
    }

    /**
     * Retrieve article by articleId, field and its default language, if any.
     * 
     * @param articleId
     *            KB_NO
     * @param field
     *            To specify the field associated with the knowledgebase.
     * @param language
     *            To specify the support language code
     * @param callback
     *            {@link EKMApiCallback}
     * 
     * @see EKMApiGetKBDetail
     * @see com.uservoice.uservoicesdk.ekm.KBDetailQueryParameters
     * @see com.uservoice.uservoicesdk.bean.Article
     * @see com.uservoice.uservoicesdk.ekm.SupportedLanguages
     */
    public void getArticleAndReportRead(Object articleId, String field, String language,
            EKMApiCallback<Article> callback)
    {
        // Reporting the read is on by default.
        getArticleAndReportRead(articleId, field, language, callback, true);
    }

    /**
     * Retrieve article by articleId, field and its default language, if any.
     * 
     * @param articleId
     *            KB_NO
     * @param field
     *            To specify the field associated with the knowledgebase.
     * @param language
     *            To specify the support language code
     * @param callback
     *            {@link EKMApiCallback}
     * @param reportArticleRead
     *            Flag passed to the request task
     * 
     * @see EKMApiGetKBDetail
     * @see com.uservoice.uservoicesdk.ekm.KBDetailQueryParameters
     * @see com.uservoice.uservoicesdk.bean.Article
     * @see com.uservoice.uservoicesdk.ekm.SupportedLanguages
     */
    public void getArticleAndReportRead(Object articleId, String field, String language,
            EKMApiCallback<Article> callback, boolean reportArticleRead)
    {
        language = assertLanguage(getContext(), language);

        // String.valueOf turns a null id into the text "null", and any object into its toString
        // form.
        String kbNo = String.valueOf(articleId);

        KBDetailQueryParameters parameters = new KBDetailQueryParameters();
        parameters.setParameter("KB_NO", kbNo);
        parameters.setParameter("Field", field);
        parameters.setParameter("Language", language);
        parameters.setParameter("Device_Brand", Build.BRAND);
        parameters.setParameter("Device_Model", Build.MODEL);
        parameters.setParameter("Country", Locale.getDefault().getCountry());
        parameters.setParameter("SN", Build.SERIAL);

        if (DEFAULT_LANGUAGE.equalsIgnoreCase(language)) {
            AsyncTaskUtil.executeInParallel(
                    new EKMApiGetKBDetail(getContext(), EKMApiConfig.GET_KB_DETAIL_API_URL, parameters, callback),
                    reportArticleRead);
        } else {
            EKMApiCallbackInterceptor<Article> interceptor = generateEmptyKBDetailChecker(callback, parameters);
            AsyncTaskUtil.executeInParallel(
                    new EKMApiGetKBDetail(getContext(), EKMApiConfig.GET_KB_DETAIL_API_URL, parameters, interceptor),
                    reportArticleRead);
        }
    }

    /**
     * Retrieve article by articleId with ZenUI token, report read not required.
     * 
     * @param articleId
     *            KB_NO
     * @param callback
     */
    public void getUVZenUIArticle(Object articleId, Callback<Article> callback) {
        // Integers are used as they are. Anything else is parsed from its text, and if that fails
        // the id stays 0 and the request is still sent. A null id throws at toString, since only
        // NumberFormatException is caught.
        int _articleId = 0;
        if (articleId instanceof Integer) {
            _articleId = (Integer) articleId;
        } else {
            try {
                _articleId = Integer.parseInt(articleId.toString());
            } catch (NumberFormatException e) {
            }
        }
        // false selects the non-cached service, matching ClientConfigService.getService.
        ServiceGenerator.createService(getContext(), false, ArticleApi.class,
                UserVoiceZenUIApiConfig.API_URL,
                UserVoiceZenUIApiConfig.TOKEN,
                null, getErrorHandler())
                .getArticle(_articleId, callback);
    }

    /**
     * Retrieve article by articleId with ZenCare token, report read not required.
     * 
     * @param articleId
     *            KB_NO
     * @param callback
     */
    public void getUVZenCareArticle(Object articleId, Callback<Article> callback) {
        // Same id handling as getUVZenUIArticle: unparseable text gives 0, and null throws.
        int _articleId = 0;
        if (articleId instanceof Integer) {
            _articleId = (Integer) articleId;
        } else {
            try {
                _articleId = Integer.parseInt(articleId.toString());
            } catch (NumberFormatException e) {
            }
        }
        ServiceGenerator.createService(getContext(), false, ArticleApi.class,
                UserVoiceZenCareApiConfig.API_URL,
                UserVoiceZenCareApiConfig.TOKEN,
                null, getErrorHandler())
                .getArticle(_articleId, callback);
    }

    /**
     * Rate knowledgebase article by its KB_NO.
     * 
     * @param articleId
     *            KB_NO
     * @param language
     *            To specify the support language code
     * @param score
     * @param callback
     *            {@link EKMApiRateKB}
     * 
     * @see EKMApiRateKB
     * @see com.uservoice.uservoicesdk.ekm.RateKBQueryParameters
     * @see com.uservoice.uservoicesdk.ekm.SupportedLanguages
     */
    public void rateArticle(String articleId, String language, int score, EKMApiCallback<Boolean> callback) {
        // The id and score are sent as given, without any range check on score.
        language = assertLanguage(getContext(), language);

        RateKBQueryParameters parameters = new RateKBQueryParameters();
        parameters.setParameter("KB_NO", articleId);
        parameters.setParameter("Score", score);
        parameters.setParameter("Language", language);

        parameters.setParameter("Device_Brand", Build.BRAND);
        parameters.setParameter("Device_Model", Build.MODEL);
        parameters.setParameter("Country", Locale.getDefault().getCountry());
        parameters.setParameter("SN", Build.SERIAL);

        AsyncTaskUtil.executeInParallel(
                new EKMApiRateKB(getContext(), EKMApiConfig.RATE_KB_API_URL, parameters, callback), true);
    }

    /**
     * Retrieve supporting languages list
     * 
     * @param callback
     *            {@link EKMApiGetLanguages}
     */
    public void getSupportedLanguages(EKMApiCallback<String> callback) {
        // The request carries no parameters.
        GetLanguagesQueryParameters parameters = new GetLanguagesQueryParameters();
        AsyncTaskUtil.executeInParallel(
                new EKMApiGetLanguages(getContext(), EKMApiConfig.GET_LANGUAGES_API_URL, parameters, callback), true);
    }

    /**
     * Maps a requested tag to a supported one in this order. Null uses the preferred article
     * language, and a value without '-' falls back to the current language tag. An exact
     * case-insensitive match returns the list's own spelling. "in-id" becomes "id-id", and zh-hk
     * or zh-hant-tw become "zh-tw". Otherwise the device locale picks an entry, and en-US is the
     * last resort.
     */
    public static String assertLanguage(Context context, String language) {
        LogUtils.d(TAG, "assertLanguage", language);

        if (language == null) {
            language = UserVoice.getPreferredArticleLanguage(context);
        }

        if (language == null || language.contains("-") == false) {
            LogUtils.w(TAG, "Invalid language argument!", language);

            language = Utils.getCurrentLanguageTag(context);

            LogUtils.d(TAG, "Try language", language);

        }

        String[] supportingLanguages = SupportedLanguages.getInstance(context).getSupportedLanguages();

        for (String l : supportingLanguages) {
            if (l.equalsIgnoreCase(language)) {
                return l;
            }
        }

        final String in_id = "in-id";
        final String id_id = "id-id";
        // Java's Locale reports Indonesian with the legacy code "in". contains is case-sensitive,
        // so this applies only when the list holds "id-id" in lower case.
        if (Arrays.asList(supportingLanguages).contains(id_id) && in_id.equalsIgnoreCase(language)) {
            return id_id;
        }

        final String zh_hk = "zh-hk";
        final String zh_hant_tw = "zh-hant-tw";
        final String zh_tw = "zh-tw";
        // Returned even when "zh-tw" is not in the supported list.
        if (language.equalsIgnoreCase(zh_hk) || language.equalsIgnoreCase(zh_hant_tw)) {
            LogUtils.d(TAG, "Choose a close language", zh_tw);

            return zh_tw;
        }

        // Language is not supported, try to change to the same LanguageCode
        String LanguageCode = context.getResources().getConfiguration().locale.getLanguage();
        String CountryCode = context.getResources().getConfiguration().locale.getCountry();

        LogUtils.d(TAG, "Try LanguageCode", LanguageCode, "CountryCode", CountryCode);

        String closeFitLanguage = null;
        for (String l : supportingLanguages) {
            try {
                // Entries are read as "ll-cc". Anything shorter than 5 characters throws here and
                // is skipped by the empty catch.
                String lLanguageCode = l.subSequence(0, 2).toString();
                String lCountryCode = l.subSequence(3, 5).toString();

                if (lLanguageCode.equalsIgnoreCase(LanguageCode)) {
                    LogUtils.d(TAG, "Choose a close language", l);
                    // The first entry with the same language code is kept as a fallback.
                    if (closeFitLanguage == null) {
                        closeFitLanguage = l;
                    }
                    // A later entry that also matches the country replaces it. With
                    // ["fr-fr","fr-ca"] and device fr_CA, the result is "fr-ca".
                    if (lCountryCode.equalsIgnoreCase(CountryCode)) {
                        closeFitLanguage = l;
                    }
                }
            } catch (Exception exception) {

            }
        }

        // No entry shares the device language code, so en-US is used even if it is not in the
        // list.
        if (closeFitLanguage == null) {
            closeFitLanguage = DEFAULT_LANGUAGE;
        }

        LogUtils.d(TAG, "Reset language to", closeFitLanguage);

        return closeFitLanguage;
    }

    /**
     * Adds Status unless the caller set one: "all" when draft articles are shown, otherwise
     * "published".
     */
    private Map<String, Object> checkArticleStatusQueryParameter(Map<String, Object> queries) {
        queries = queries == null ? new HashMap<String, Object>() : queries;

        if (!queries.containsKey("Status")) {
            if (UserVoice.areDraftKbShowed()) {
                queries.put("Status", "all");
            } else {
                queries.put("Status", "published");
            }
        }

        return queries;
    }

    /**
     * Wraps a list callback. A non-empty list passes through; an empty one triggers a single en-US
     * request that reports straight to the original callback, so a second empty list is delivered
     * as it is.
     */
    public EKMApiCallbackInterceptor<ListArticles> generateEmptyKBListChecker(final EKMApiCallback<ListArticles> originalEKMApiCallback, final KBListQueryParameters queryParameters) {
        EKMApiCallbackInterceptor<ListArticles> interceptor = new EKMApiCallbackInterceptor<ListArticles>(originalEKMApiCallback) {
            @Override
            public void interceptOnSuccess(ListArticles listArticles) {
                if (listArticles.getArticles().size() > 0) {
                    LogUtils.v(TAG, "Articles count > 0, callback directly.");
                    super.interceptOnSuccess(listArticles);
                } else {
                    LogUtils.v(TAG, "Articles count = 0, start a new request...");

                    @SuppressWarnings("unchecked")
                    KBListQueryParameters parameters = (KBListQueryParameters) queryParameters.clone();
                    parameters.setParameter("Language", DEFAULT_LANGUAGE);

                    AsyncTaskUtil.executeInParallel(
                            new EKMApiGetKBList(ArticleService.this.getContext(), EKMApiConfig.GET_KB_LIST_API_URL, parameters,
                                    originalEKMApiCallback), true);
                }
            }
        };

        return interceptor;
    }

    /**
     * Same retry scheme for one article.
     */
    public EKMApiCallbackInterceptor<Article> generateEmptyKBDetailChecker(final EKMApiCallback<Article> originalEKMApiCallback, final KBDetailQueryParameters queryParameters) {
        EKMApiCallbackInterceptor<Article> interceptor = new EKMApiCallbackInterceptor<Article>(originalEKMApiCallback) {
            @Override
            public void interceptOnSuccess(Article article) {
                // An article counts as missing when it, its id or its title is null.
                if (article != null && article.getId() != null && article.getTitle() != null) {
                    LogUtils.v(TAG, "Article is ready, callback directly.");
                    super.interceptOnSuccess(article);
                } else {
                    LogUtils.v(TAG, "Article is null, start a new request...");

                    @SuppressWarnings("unchecked")
                    KBDetailQueryParameters parameters = (KBDetailQueryParameters) queryParameters.clone();
                    parameters.setParameter("Language", DEFAULT_LANGUAGE);

                    // This retry always passes true as the second argument, whatever flag the
                    // first request used.
                    AsyncTaskUtil.executeInParallel(
                            new EKMApiGetKBDetail(ArticleService.this.getContext(), EKMApiConfig.GET_KB_DETAIL_API_URL, parameters,
                                    originalEKMApiCallback),
                            true);
                }
            }
        };

        return interceptor;
    }

    public void getKeywords(String appCatalog, String language, Map<String, Object> extras,
            EKMApiCallback<String[]> callback)
    {
        GetKeywordsQueryParameters parameters = new GetKeywordsQueryParameters();

        // App_Catalog is left out entirely when null.
        if (appCatalog != null) {
            parameters.setParameter("App_Catalog", appCatalog);
        }

        language = assertLanguage(getContext(), language);
        parameters.setParameter("Language", language);

        // Extras are applied after Language.
        parameters.setParameters(extras);

        AsyncTaskUtil.executeInParallel(
                new EKMApiGetKeywords(getContext(), EKMApiConfig.GET_KEYWORDS_API_URL, parameters, callback), false);
    }

    /**
     * Same retry scheme for keywords. A null or empty array triggers one en-US request that
     * reports straight to the original callback.
     */
    public EKMApiCallbackInterceptor<String[]> generateEmptyKeywordsChecker(
            final EKMApiCallback<String[]> originalEKMApiCallback, final GetKeywordsQueryParameters queryParameters)
    {
        EKMApiCallbackInterceptor<String[]> interceptor = new EKMApiCallbackInterceptor<String[]>(
                originalEKMApiCallback)
        {
            @Override
            public void interceptOnSuccess(String[] keywords) {
                if (keywords != null && keywords.length > 0) {
                    LogUtils.v(TAG, "Keywords count > 0, callback directly.");
                    super.interceptOnSuccess(keywords);
                } else {
                    LogUtils.v(TAG, "Empty keyword, start a new request...");

                    @SuppressWarnings("unchecked")
                    GetKeywordsQueryParameters parameters = (GetKeywordsQueryParameters) queryParameters.clone();
                    parameters.setParameter("Language", DEFAULT_LANGUAGE);

                    AsyncTaskUtil.executeInParallel(
                            new EKMApiGetKeywords(ArticleService.this.getContext(), EKMApiConfig.GET_KEYWORDS_API_URL, parameters,
                                    originalEKMApiCallback),
                            true);
                }
            }
        };

        return interceptor;
    }

}
