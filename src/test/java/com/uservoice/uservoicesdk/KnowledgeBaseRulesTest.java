/*
 * Checks the knowledge-base rules that need no stub server. These cover mapping a language to a
 * supported tag, filtering and cloning list query parameters, extracting article fields from JSON,
 * the failure codes a list request reports, and the response cache. Each test uses the Robolectric
 * application directly. The failure-code helper runs one list request at a time and waits both for
 * its background work and for the main looper, where the callback arrives. Codes are checked in
 * the order the mock server's queued responses are consumed.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.cache.EKMCacheManager;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKBList;
import com.uservoice.uservoicesdk.ekm.KBFields;
import com.uservoice.uservoicesdk.ekm.KBListQueryParameters;
import com.uservoice.uservoicesdk.service.ArticleService;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "fr-rCA")
    public void assertLanguageMapsToSupportedTags() {
        UserVoice.init(new com.uservoice.uservoicesdk.Config(), app);
        // Supported tags are matched without regard to case and returned in lower case.
        assertEquals("ja-jp", ArticleService.assertLanguage(app, "JA-JP"));
        // The Hong Kong tag maps to the Taiwan entry.
        assertEquals("zh-tw", ArticleService.assertLanguage(app, "zh-HK"));
        // Unsupported: the device language picks a close entry, here French.
        assertEquals("fr-fr", ArticleService.assertLanguage(app, "de-DE"));
        // No '-': the device tag is tried instead.
        assertEquals("fr-fr", ArticleService.assertLanguage(app, "xx"));
    }

    @Test
    public void queryParametersKeepOnlyKnownKeysAndCloneApart() {
        KBListQueryParameters parameters = new KBListQueryParameters();
        parameters.setParameter("Language", "en-US");
        parameters.setParameter("Bogus", "x");
        // An empty value is kept as a parameter but left out of the query string.
        parameters.setParameter("App_Catalog", "");
        // Unknown keys are dropped when set, so reading one back gives null.
        assertNull(parameters.getParameter("Bogus"));
        String query = parameters.toString();
        assertTrue(query.contains("Language=en-US"));
        assertFalse(query.contains("App_Catalog"));
        assertFalse(query.contains("Bogus"));

        // The clone holds its own parameter values: changing the copy's language leaves the
        // original at en-US.
        KBListQueryParameters copy = (KBListQueryParameters) parameters.clone();
        assertNotSame(parameters, copy);
        copy.setParameter("Language", "fr-FR");
        assertEquals("en-US", parameters.getParameter("Language"));
        assertEquals("fr-FR", copy.getParameter("Language"));
    }

    @Test
    public void kbFieldsSkipOnlyBadFields() throws Exception {
        // The start date cannot be parsed and the priority is not a number. Both are skipped, and
        // every other field is still read.
        Article article = KBFields.extractArticleFields(new JSONObject(
                "{\"UAsusKbNo\":\"7\",\"FName\":\"T\",\"FAppCatalog\":\"ZenUI-Camera\",\"FStartDate\":\"not a date\","
                        + "\"FContent\":\"<b>x</b>\",\"FLanguage\":\"en-US\",\"FPriority01\":\"high\"}"), null);
        assertEquals("7", article.getId());
        assertEquals("T", article.getTitle());
        assertEquals("ZenUI-Camera", article.getTopic().getName());
        // The content field fills both the HTML answer and the plain answer with the same string.
        assertEquals("<b>x</b>", article.getAnswerHTML());
        assertEquals("<b>x</b>", article.getAnswer());
        assertEquals("en-US", article.getLanguageCode());
    }

    /** Runs one kb_getlist request against url and returns the failure code, or -1 on success. */
    private int failureCode(String url) throws Exception {
        // MIN_VALUE marks a state where no callback has run yet, apart from the -1 used for
        // success.
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        EKMApiGetKBList task = new EKMApiGetKBList(app, url, new KBListQueryParameters(), new EKMApiCallback<ListArticles>() {
            @Override
            public void onSuccess(ListArticles result) {
                code.set(-1);
            }

            @Override
            public void onFail(Response response) {
                code.set(response.getResponseCode());
            }
        });
        task.invoke(false);
        // Waits up to 20 seconds for the background request to finish.
        task.get(20, TimeUnit.SECONDS);
        // The callback is posted to the main looper, so it only runs once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return code.get();
    }

    @Test
    public void requestFailuresCarryTheirCodes() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in queue order: a 404, a body that is not JSON, then JSON whose
        // DATA is not a list.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setBody("{\"DATA\":\"not a list\"}"));
        server.start();
        String url = server.url("/kb_getlist").toString();
        assertEquals(404, failureCode(url));
        assertEquals(EKMApiCallback.Response.PARSE_JSON_ERROR_RESPONSE_CODE, failureCode(url));
        assertEquals(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_CODE, failureCode(url));
        server.shutdown();
        // With the server shut down the same URL can no longer connect, which is reported as a
        // connection error.
        assertEquals(EKMApiCallback.Response.HTTP_CONNECTION_ERROR_RESPONSE_CODE, failureCode(url));
        // A URL without a scheme fails before any connection is made.
        assertEquals(EKMApiCallback.Response.MALFORMED_URL_RESPONSE_CODE, failureCode("no-scheme/kb_getlist"));
    }

    @Test
    public void cacheKeepsWhatWasSaved() throws Exception {
        EKMCacheManager.saveCache(app, "http://kb/list?Language=en-US", "{\"DATA\":[]}");
        Thread.sleep(1000); // the write runs on a pool; a read opened meanwhile would drop it
        assertEquals("{\"DATA\":[]}", EKMCacheManager.get(app, "http://kb/list?Language=en-US"));
        // The cache key is the full URL including its query, so a different language misses and
        // returns null.
        assertNull(EKMCacheManager.get(app, "http://kb/list?Language=fr-FR"));
    }
}
