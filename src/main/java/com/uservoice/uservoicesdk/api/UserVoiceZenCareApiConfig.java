package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;

/**
 * Endpoint and consumer key pair of the ZenCare feedback site. The app replaces the placeholders.
 */
public class UserVoiceZenCareApiConfig {
    public static String API_URL = "https://zencare-feedback.example";
    public static Token TOKEN = new Token("YOUR_ZENCARE_CONSUMER_KEY", "YOUR_ZENCARE_CONSUMER_SECRET");
}
