/*
 * Checks how UserVoice delivers the client config to registered callbacks, using the stub server,
 * config and app inherited from StubTestBase. The cases cover the first successful load, a failed
 * load, and bringing configs back from saved state. Loads run in the background, so tests poll
 * with waitFor and drive the main looper through Robolectric.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.uservoice.uservoicesdk.bean.ClientConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClientConfigTest extends StubTestBase {

    @Test
    public void initLoadsClientConfigForEveryCallback() throws Exception {
        List<ClientConfig> early = new ArrayList<>();
        UserVoice.registerClientConfigUpdateCallback(early::add);
        // waitFor polls until the background load has reached the callback.
        waitFor(() -> !early.isEmpty());
        // Expects the stub server's client config, whose first custom field is named Feedback
        // type.
        assertEquals("Feedback type", early.get(0).getCustomFields().get(0).getName());

        // Registered after the load: gets the config at once.
        List<ClientConfig> late = new ArrayList<>();
        UserVoice.registerClientConfigUpdateCallback(late::add);
        // Exactly one call, made during registration itself, which is why no waitFor precedes this
        // check.
        assertEquals(1, late.size());
        assertNotNull(late.get(0));
    }

    @Test
    public void failedLoadGivesNull() throws Exception {
        // With the server shut down before init, the config request cannot succeed.
        server.shutdown();
        UserVoice.init(config, app);
        List<ClientConfig> received = new ArrayList<>();
        UserVoice.registerClientConfigUpdateCallback(received::add);
        waitFor(() -> !received.isEmpty());
        // A failed load still reaches callbacks, as null.
        assertNull(received.get(0));
    }

    @Test
    public void savedStateBringsConfigBack() throws Exception {
        Bundle saved = new Bundle();
        UserVoice.onSaveInstanceState(saved);
        // A null config stands for a fresh process, so getConfig can only get the original back
        // through the bundle.
        UserVoice.init(null, app); // as after the process was recreated
        UserVoice.onRestoreInstanceState(app, saved);
        // assertSame holds because a Bundle that was never parcelled keeps the object reference
        // itself.
        assertSame(config, UserVoice.getConfig());
    }

    @Test
    public void restoreWithoutClientConfigLoadsIt() throws Exception {
        List<ClientConfig> first = new ArrayList<>();
        UserVoice.ClientConfigUpdateCallback initial = first::add;
        UserVoice.registerClientConfigUpdateCallback(initial);
        // Waits for a non-null delivery, passing over any null one.
        waitFor(() -> !first.isEmpty() && first.get(first.size() - 1) != null);
        UserVoice.unregisterClientConfigUpdateCallback(initial);
        // The pause and looper idle let pending background work and main-thread callbacks run
        // before the static fields are reset, so a late result cannot refill them.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Saved before the client config arrived, then restored in a new process.
        ReflectionHelpers.setStaticField(UserVoice.class, "sClientConfig", null);
        ReflectionHelpers.setStaticField(UserVoice.class, "sClientConfigLoaded", false);
        Bundle saved = new Bundle();
        UserVoice.onSaveInstanceState(saved);
        // With sConfig cleared, the restored bundle is the only source of the site config for the
        // new load.
        ReflectionHelpers.setStaticField(UserVoice.class, "sConfig", null);
        UserVoice.onRestoreInstanceState(app, saved);

        List<ClientConfig> received = new ArrayList<>();
        UserVoice.registerClientConfigUpdateCallback(received::add);
        waitFor(() -> !received.isEmpty() && received.get(received.size() - 1) != null);
        // Passes only if restoring started a fresh load and that load succeeded.
        assertEquals("Feedback type", received.get(received.size() - 1).getCustomFields().get(0).getName());
    }
}
