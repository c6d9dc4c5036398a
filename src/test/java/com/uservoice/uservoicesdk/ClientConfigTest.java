package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.uservoice.uservoicesdk.bean.ClientConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientConfigTest extends StubTestBase {

    @Test
    public void initLoadsClientConfigForEveryCallback() throws Exception {
        List<ClientConfig> early = new ArrayList<>();
        UserVoice.registerClientConfigUpdateCallback(early::add);
        waitFor(() -> !early.isEmpty());
        assertEquals("Feedback type", early.get(0).getCustomFields().get(0).getName());

        // Registered after the load: gets the config at once.
        List<ClientConfig> late = new ArrayList<>();
        UserVoice.registerClientConfigUpdateCallback(late::add);
        assertEquals(1, late.size());
        assertNotNull(late.get(0));
    }

    @Test
    public void failedLoadGivesNull() throws Exception {
        server.shutdown();
        UserVoice.init(config, app);
        List<ClientConfig> received = new ArrayList<>();
        UserVoice.registerClientConfigUpdateCallback(received::add);
        waitFor(() -> !received.isEmpty());
        assertNull(received.get(0));
    }

    @Test
    public void savedStateBringsConfigBack() throws Exception {
        Bundle saved = new Bundle();
        UserVoice.onSaveInstanceState(saved);
        UserVoice.init(null, app); // as after the process was recreated
        UserVoice.onRestoreInstanceState(app, saved);
        assertSame(config, UserVoice.getConfig());
    }
}
