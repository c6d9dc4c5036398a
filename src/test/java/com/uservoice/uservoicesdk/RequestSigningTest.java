/*
 * Checks two parts of the library under Robolectric. First, the OAuth consumer signs a Retrofit
 * request: the signed copy gets an OAuth Authorization header, keeps the URL and gets an empty
 * body, while the original stays unsigned. Second, a cached access token is returned only for the
 * email and name it was saved with.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.rest.HttpRequestAdapter;
import com.uservoice.uservoicesdk.rest.RetrofitHttpOAuthConsumer;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit.client.Header;
import retrofit.client.Request;

@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    /**
     * Returns the value of the first header whose name is exactly "Authorization"
     * (case-sensitive), or null if there is none; the test uses this to tell signed requests from
     * unsigned ones.
     */
    private static String authorization(Request request) {
        for (Header header : request.getHeaders()) {
            if ("Authorization".equals(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    @Test
    public void signedRequestCarriesOAuthHeaderAndBody() throws Exception {
        RetrofitHttpOAuthConsumer consumer = new RetrofitHttpOAuthConsumer("key", "secret");
        consumer.setTokenWithSecret("user-token", "user-secret");
        Request original = new Request("POST", "http://127.0.0.1/api/v1/users.json?user%5Bemail%5D=a%40b.cc",
                Collections.<Header>emptyList(), null);
        // sign hands back the library's adapter, and unwrap yields the Retrofit request that would
        // actually be sent.
        Request sent = (Request) ((HttpRequestAdapter) consumer.sign(original)).unwrap();

        assertNull(authorization(original));
        String header = authorization(sent);
        assertTrue(header, header.startsWith("OAuth "));
        assertTrue(header.contains("oauth_consumer_key=\"key\""));
        assertTrue(header.contains("oauth_token=\"user-token\""));
        assertTrue(header.contains("oauth_signature="));
        assertEquals(original.getUrl(), sent.getUrl());
        assertNotNull(sent.getBody());
        assertEquals(0, sent.getBody().length());
    }

    @Test
    public void cachedTokenBelongsToOneUser() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        UserAccountUtils.saveToken(app, "a@b.cc", "Ann", new Token("t", "s"));
        assertEquals("t", UserAccountUtils.getCacheToken(app, "a@b.cc", "Ann").getOauthToken());
        assertNull(UserAccountUtils.getCacheToken(app, "a@b.cc", "Bob"));
        // Saving another email and name is expected to drop the earlier token, and no token exists
        // yet for the new pair.
        UserAccountUtils.saveEmailAndName(app, "c@d.ee", "Cy");
        assertNull(UserAccountUtils.getCacheToken(app, "a@b.cc", "Ann"));
        assertNull(UserAccountUtils.getCacheToken(app, "c@d.ee", "Cy"));
    }
}
