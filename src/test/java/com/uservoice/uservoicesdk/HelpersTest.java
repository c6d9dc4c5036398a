/*
 * Covers the knowledge-base article service and several standalone helpers. These are the catalog
 * lookups, knowledge-base URL building, version comparison, the status view, the HTTP logging
 * interceptor and the list view's load-more trigger. The service calls share the base class's stub
 * server and go through a local load helper, which waits until a success callback delivers a
 * value. The other checks run synchronously on objects built inside each test, except the logging
 * check, which starts and stops its own mock web server.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.AppCatalog;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.KBUtils;
import com.uservoice.uservoicesdk.ekm.SupportedLanguages;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.ui.StatusView;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.util.CommonUtils;
import com.uservoice.uservoicesdk.util.HttpLoggingInterceptor;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends StubTestBase {

    /**
     * Only onSuccess stores a value and onFail records nothing, so a test using this helper can
     * only pass on a successful call.
     */
    private static <T> T load(java.util.function.Consumer<EKMApiCallback<T>> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(new EKMApiCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onFail(Response response) {
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static List<String> titles(ListArticles list) {
        List<String> titles = new ArrayList<>();
        for (Article article : list.getArticles()) {
            titles.add(article.getTitle());
        }
        return titles;
    }

    @Test
    public void knowledgeBaseListsAndLanguages() throws Exception {
        ArticleService service = new ArticleService(app);
        assertEquals(Arrays.asList("What's new in Camera 3"),
                titles(load(cb -> service.getNewsArticlesList("2", "en-US", null, cb))));
        assertEquals(Arrays.asList("Turn on HDR", "How to take a panorama"),
                titles(load(cb -> service.getZenUITopFAQArticleList("2", "en-US", null, cb))));
        assertEquals(Arrays.asList("Check your warranty"),
                titles(load(cb -> service.getCSCTopFAQArticleList("2", "en-US", null, cb))));
        // The supported languages come back as a single comma-joined string, not a list.
        assertEquals("en-US,fr-FR", load(service::getSupportedLanguages));

        // Clearing the singleton field makes the next getInstance build a new instance and fetch
        // again, instead of reusing state from an earlier test.
        ReflectionHelpers.setStaticField(SupportedLanguages.class, "mInstance", null);
        AtomicReference<String[]> updated = new AtomicReference<>();
        // The listener variant delivers the language array asynchronously. The plain getInstance
        // afterwards returns the same languages from the rebuilt instance.
        SupportedLanguages.getInstance(app, updated::set);
        waitFor(() -> updated.get() != null);
        assertEquals(Arrays.asList("en-US", "fr-FR"), Arrays.asList(SupportedLanguages.getInstance(app).getSupportedLanguages()));
    }

    @Test
    public void catalogsUrlsAndVersions() {
        assertEquals(AppCatalog.ZenUI.Camera, AppCatalog.getZenUIByPackageName("com.asus.camera"));
        // A package name with no match maps to Unknown, not null.
        assertEquals(AppCatalog.ZenUI.Unknown, AppCatalog.getZenUIByPackageName("com.example.none"));
        assertEquals(AppCatalog.ZenUI.Camera, AppCatalog.getZenUIByCatalogName("zenui-camera"));
        // Catalog checks accept mixed case: "ZenUI-Camera" and "csc-Warranty" both match their
        // families.
        assertTrue(AppCatalog.isZenUICatalog("ZenUI-Camera"));
        assertTrue(AppCatalog.isCSCCatalog("csc-Warranty"));
        assertFalse(AppCatalog.isCSCCatalog("ZenUI-Camera"));

        Article article = new Article();
        article.setId("42");
        article.setLanguageCode("en-US");
        // English and a null language both give the default host with no language segment.
        assertEquals("www.vendor.example/support/faq/42", KBUtils.getKbUrl(article));
        article.setLanguageCode("zh-CN");
        // Simplified Chinese switches to a separate host, while French adds a "/fr/" path segment
        // taken from the language part of the tag.
        assertEquals("www.vendor-cn.example/support/faq/42", KBUtils.getKbUrl(article));
        article.setLanguageCode("fr-FR");
        assertEquals("www.vendor.example/fr/support/faq/42", KBUtils.getKbUrl(article));
        article.setLanguageCode(null);
        assertEquals("www.vendor.example/support/faq/42", KBUtils.getKbUrl(article));

        // Segments compare as numbers, so 3 against 10 in the second segment gives -1 where a
        // string compare would not.
        assertEquals(-1, CommonUtils.compareVersionNames("1.2.3", "1.10"));
        assertEquals(0, CommonUtils.compareVersionNames("2.0", "2.0"));
        // When one name is a prefix of the other, the shorter one sorts lower.
        assertEquals(-1, CommonUtils.compareVersionNames("1.2", "1.2.1"));
        // Per this assertion, a non-numeric segment ranks above a numeric one.
        assertEquals(1, CommonUtils.compareVersionNames("1.x", "1.2"));
    }

    @Test
    public void smallPiecesWork() throws Exception {
        StatusView status = new StatusView(app);
        View content = new View(app);
        status.addView(content);
        status.setLoadingView(new View(app));
        status.setErrorView(new View(app));
        // Each show call makes its own view visible and hides the others, so one state is visible
        // at a time.
        status.showLoadingView();
        assertEquals(View.VISIBLE, status.getLoadingView().getVisibility());
        status.showErrorView();
        assertEquals(View.VISIBLE, status.getErrorView().getVisibility());
        assertEquals(View.GONE, status.getLoadingView().getVisibility());
        status.showContent();
        assertEquals(View.GONE, status.getErrorView().getVisibility());

        List<String> logged = new ArrayList<>();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logged::add);
        // BODY level logs the request line and the response body, each as separate entries passed
        // to the consumer.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(logging);
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("pong"));
        web.start();
        client.newCall(new Request.Builder().url(web.url("/ping")).build()).execute().body().string();
        web.shutdown();
        // The first logged entry is the request line, which starts with the arrow, the method and
        // the full URL.
        assertTrue(logged.toString(), logged.get(0).startsWith("--> GET " + web.url("/ping")));
        assertTrue(logged.toString(), logged.contains("pong"));

        UListView list = new UListView(app);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        List<String> loads = new ArrayList<>();
        list.setOnLoadMoreListener(() -> loads.add("more"));
        // The arguments are the first visible index 0, two visible rows and two in total, so the
        // last row is on screen and a load is requested.
        list.onScroll(list, 0, 2, 2);
        // A second scroll while the load is still pending must not fire the listener again.
        list.onScroll(list, 0, 2, 2);
        assertEquals(1, loads.size());
        // Marking the load complete re-arms the trigger, so the next scroll to the end fires once
        // more.
        list.onLoadMoreComplete();
        list.onScroll(list, 0, 2, 2);
        assertEquals(2, loads.size());
    }
}
