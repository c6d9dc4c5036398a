package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;

/**
 * Endpoint and consumer key pair of the ZenUI feedback site. The app replaces the placeholders.
 */
public class UserVoiceZenUIApiConfig {
    public static String API_URL = "https://zenui-feedback.example";
    public static Token TOKEN = new Token("YOUR_ZENUI_CONSUMER_KEY", "YOUR_ZENUI_CONSUMER_SECRET");
}
