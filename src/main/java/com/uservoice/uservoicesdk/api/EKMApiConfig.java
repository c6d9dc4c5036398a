/*
 * Holds the five knowledge-base endpoint URLs, choosing between two server sets by
 * UserVoice.IS_DEBUG_SERVER_USED. The static initializer makes that choice when the class first
 * loads, and reload() repeats it. Because the fields are public and mutable, readers see whatever
 * the latest init() wrote.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.UserVoice;

public class EKMApiConfig {
    public static String GET_KB_LIST_API_URL = null;
    public static String GET_KB_DETAIL_API_URL = null;
    public static String RATE_KB_API_URL = null;
    public static String GET_LANGUAGES_API_URL = null;
    public static String GET_KEYWORDS_API_URL = null;

    static {
        // The flag is read only at this moment, so changing it later has no effect until reload()
        // is called.
        init();
    }

    private static void init() {
        // Both branches assign all five fields, so none stays null once init() has run.
        if (UserVoice.IS_DEBUG_SERVER_USED) {
            GET_KB_LIST_API_URL = "http://kb-test.example/AmaxAPI_TEST/api/kb_getlist"; //測試中伺服器
            GET_KB_DETAIL_API_URL = "http://kb-test.example/AmaxAPI_TEST/api/kb_getdetail"; //測試中伺服器
            RATE_KB_API_URL = "http://kb-test.example/AmaxAPI_TEST/api/kb_rating"; //測試中伺服器
            GET_LANGUAGES_API_URL = "http://kb-test.example/AmaxAPI_TEST/api/KB_QueryLanguageCode"; //測試中伺服器
            GET_KEYWORDS_API_URL = "http://kb-test.example/AmaxAPI_TEST/api/kb_getkeywordlist"; //測試中伺服器
        } else {
            GET_KB_LIST_API_URL = "https://kb-service.example/AmaxAPI/api/kb_getlist";
            GET_KB_DETAIL_API_URL = "https://kb-service.example/AmaxAPI/api/kb_getdetail";
            RATE_KB_API_URL = "https://kb-service.example/AmaxAPI/api/kb_rating";
            GET_LANGUAGES_API_URL = "https://kb-service.example/AmaxAPI/api/KB_QueryLanguageCode";
            GET_KEYWORDS_API_URL = "https://kb-service.example/AmaxAPI/api/kb_getkeywordlist";
        }
    }

    public static void reload() {
        init();
    }
}
