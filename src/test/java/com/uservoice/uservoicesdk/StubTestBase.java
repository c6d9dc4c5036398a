package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.uservoice.uservoicesdk.stub.StubServer;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the stand-in with stubs/data.json and initialises the library against it, as an app
 * would.
 */
public abstract class StubTestBase {

    protected StubServer server;
    protected Application app;
    protected Config config;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer(StubServer.readData("stubs/data.json"));
        server.start();
        config = new Config();
        config.setAppCatalogName("ZenUI-Camera");
        config.setAppTitle("Camera");
        config.setArticleLanguage("en-US");
        UserVoice.init(config, app);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Restarts the stand-in; a request that first gives a non-null answer gets that answer. */
    protected void restartServer(Function<RecordedRequest, MockResponse> first) throws Exception {
        server.shutdown();
        server = new StubServer(StubServer.readData("stubs/data.json")) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = first.apply(request);
                return answer != null ? answer : super.dispatch(request);
            }
        };
        server.start();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Builds and shows the activity that the last launch call started. */
    protected <T extends Activity> T startedActivity(Class<T> activityClass) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        return controller.get();
    }
}
