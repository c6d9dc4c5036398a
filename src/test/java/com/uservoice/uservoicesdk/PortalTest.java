/*
 * Launches the portal screen through UserVoice against the base class's stub server and checks its
 * title and tabs. Each test waits until the pager view exists, since the screen builds it
 * asynchronously. The tab count depends on whether the knowledge base is shown in the config.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.uservoice.uservoicesdk.activity.PortalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortalTest extends StubTestBase {

    @Test
    public void portalShowsTitleAndFaqTab() throws Exception {
        UserVoice.launchPortal(app);
        PortalActivity activity = startedActivity(PortalActivity.class);
        waitFor(() -> activity.findViewById(R.id.pager) != null);

        assertEquals("Camera", activity.getActionBar().getTitle());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("FAQ", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void noFaqTabWhenKnowledgeBaseHidden() throws Exception {
        // This must be set before launching, because the portal reads the config when it builds
        // its tabs.
        config.setShowKnowledgeBase(false);
        UserVoice.launchPortal(app);
        PortalActivity activity = startedActivity(PortalActivity.class);
        waitFor(() -> activity.findViewById(R.id.pager) != null);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
