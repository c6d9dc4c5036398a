package com.uservoice.uservoicesdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.uservoice.uservoicesdk.api.EKMApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceZenCareApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceZenUIApiConfig;

import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the two remote services, which cannot be reached here: the knowledge-base API
 * (kb_getlist, kb_getdetail, kb_rating, KB_QueryLanguageCode, kb_getkeywordlist; form POSTs
 * answered with {"DATA": ...}) and the feedback REST API (client config, tickets, articles,
 * forums, suggestions, comments, subscriptions, request and access tokens). Every answer is
 * computed from the data it holds: the JSON object {@link #data}, seeded by its caller or read
 * from a file such as stubs/data.json, with the keys
 * kb_articles (knowledge-base articles in their KBFields keys, plus FStatus, FDisplayInNews and
 * FDisplayInTopFAQ), keywords ("catalog|language" to a list), client, articles (by id), forums
 * (by id), suggestions (forum id to a list) and comments (suggestion id to a list).
 */
public class StubServer extends Dispatcher {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@([A-Za-z0-9]+(-[A-Za-z0-9]+)*\\.)+[A-Za-z]{2,}");
    private static final Pattern FORUM = Pattern.compile("/api/v1/forums/(\\d+)(/suggestions(/(\\d+)/(comments|watch))?)?\\.json");

    public final JsonObject data;
    /** Every ticket posted, as its form fields. */
    public final List<Map<String, String>> tickets = new ArrayList<>();
    /** Every rating posted: "KB_NO=Score". */
    public final List<String> ratings = new ArrayList<>();

    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, String> mUsersByToken = new LinkedHashMap<>();
    private int mNextId = 1000;

    public StubServer(JsonObject data) {
        this.data = data;
        mServer.setDispatcher(this);
    }

    public static JsonObject readData(String path) throws IOException {
        try (FileReader reader = new FileReader(path)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Starts on 127.0.0.1 at a free port and points the library's service URLs at it. */
    public String start() throws IOException {
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = "http://127.0.0.1:" + mServer.getPort();
        EKMApiConfig.GET_KB_LIST_API_URL = url + "/kb_getlist";
        EKMApiConfig.GET_KB_DETAIL_API_URL = url + "/kb_getdetail";
        EKMApiConfig.RATE_KB_API_URL = url + "/kb_rating";
        EKMApiConfig.GET_LANGUAGES_API_URL = url + "/KB_QueryLanguageCode";
        EKMApiConfig.GET_KEYWORDS_API_URL = url + "/kb_getkeywordlist";
        UserVoiceZenUIApiConfig.API_URL = url;
        UserVoiceZenCareApiConfig.API_URL = url + "/zencare";
        return url;
    }

    public void shutdown() throws IOException {
        mServer.shutdown();
    }

    public int getRequestCount() {
        return mServer.getRequestCount();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        path = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        Map<String, String> params = parse(query, true);
        try {
            switch (path) {
                case "/kb_getlist":
                    return kbList(parse(body(request), false));
                case "/kb_getdetail":
                    return kbDetail(parse(body(request), false));
                case "/kb_rating":
                    return kbRating(parse(body(request), false));
                case "/KB_QueryLanguageCode":
                    return kbLanguages();
                case "/kb_getkeywordlist":
                    return kbKeywords(parse(body(request), false));
                case "/api/v1/client.json":
                    return wrap("client", data.get("client"));
                case "/api/v1/tickets.json":
                    return ticket(parse(body(request), true));
                case "/api/v1/oauth/request_token.json":
                    return wrap("token", token("request"));
                case "/api/v1/users.json":
                    return user(params);
                default:
            }
            Matcher article = Pattern.compile("(/zencare)?/api/v1/articles/(\\d+)\\.json").matcher(path);
            if (article.matches()) {
                return wrap("article", member("articles", article.group(2)));
            }
            Matcher forum = FORUM.matcher(path);
            if (forum.matches()) {
                return forum(request, forum, params);
            }
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse kbList(Map<String, String> p) {
        String display = p.get("Display");
        final String priority = "News".equals(display) ? "FPriority02" : "TopFAQ".equals(display) ? "FPriority03" : "FPriority01";
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array("kb_articles")) {
            JsonObject a = e.getAsJsonObject();
            String query = p.get("Query");
            String text = (str(a, "FName") + " " + str(a, "FContent")).toLowerCase(Locale.US);
            if (catalogMatches(p.get("App_Catalog"), str(a, "FAppCatalog"))
                    && str(a, "FLanguage").equalsIgnoreCase(String.valueOf(p.get("Language")))
                    && ("all".equals(p.get("Status")) || "published".equals(str(a, "FStatus")))
                    && (!"News".equals(display) || a.get("FDisplayInNews").getAsBoolean())
                    && (!"TopFAQ".equals(display) || a.get("FDisplayInTopFAQ").getAsBoolean())
                    && (query == null || text.contains(query.toLowerCase(Locale.US)))) {
                found.add(a);
            }
        }
        if (p.containsKey("Sort")) {
            found.sort(Comparator.comparingInt(a -> a.get(priority).getAsInt()));
        }
        int perPage = p.containsKey("Per_Page") ? Integer.parseInt(p.get("Per_Page")) : Math.max(1, found.size());
        int page = p.containsKey("Page") ? Integer.parseInt(p.get("Page")) : 1;
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            result.add(found.get(i));
        }
        return kb(result);
    }

    /** A catalog ending in '-' is a prefix, such as "ZenUI-"; none means every catalog. */
    private static boolean catalogMatches(String wanted, String catalog) {
        if (wanted == null) {
            return true;
        }
        return wanted.endsWith("-") ? catalog.toLowerCase(Locale.US).startsWith(wanted.toLowerCase(Locale.US))
                : catalog.equalsIgnoreCase(wanted);
    }

    private MockResponse kbDetail(Map<String, String> p) {
        JsonObject found = findKb(p.get("KB_NO"), p.get("Language"));
        return kb(found == null ? new JsonObject() : found);
    }

    private MockResponse kbRating(Map<String, String> p) {
        if (findKb(p.get("KB_NO"), p.get("Language")) == null) {
            return kb(new JsonPrimitive("Failure"));
        }
        ratings.add(p.get("KB_NO") + "=" + p.get("Score"));
        return kb(new JsonPrimitive("Success"));
    }

    private MockResponse kbLanguages() {
        JsonArray languages = new JsonArray();
        for (JsonElement e : array("kb_articles")) {
            JsonElement language = e.getAsJsonObject().get("FLanguage");
            if (!languages.contains(language)) {
                languages.add(language);
            }
        }
        JsonObject result = new JsonObject();
        result.add("LanguageCode", languages);
        return kb(result);
    }

    private MockResponse kbKeywords(Map<String, String> p) {
        String catalog = p.containsKey("App_Catalog") ? p.get("App_Catalog") : "";
        JsonArray keywords = new JsonArray();
        if (data.has("keywords")) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("keywords").entrySet()) {
                if (entry.getKey().equalsIgnoreCase(catalog + "|" + p.get("Language"))) {
                    keywords = entry.getValue().getAsJsonArray();
                }
            }
        }
        return kb(keywords);
    }

    private JsonObject findKb(String id, String language) {
        for (JsonElement e : array("kb_articles")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "UAsusKbNo").equals(id) && str(a, "FLanguage").equalsIgnoreCase(String.valueOf(language))) {
                return a;
            }
        }
        return null;
    }

    private MockResponse ticket(Map<String, String> fields) {
        if (!EMAIL.matcher(String.valueOf(fields.get("email"))).matches()) {
            return new MockResponse().setStatus("HTTP/1.1 422 Unprocessable Entity")
                    .setBody("{\"errors\":{\"email\":[\"is invalid\"]}}");
        }
        tickets.add(fields);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("id", mNextId++);
        return wrap("ticket", ticket);
    }

    private MockResponse user(Map<String, String> params) {
        JsonObject token = token("access");
        mUsersByToken.put(token.get("oauth_token").getAsString(), params.get("user[display_name]"));
        return wrap("token", token);
    }

    private JsonObject token(String kind) {
        JsonObject token = new JsonObject();
        token.addProperty("oauth_token", kind + "-token-" + mNextId);
        token.addProperty("oauth_token_secret", kind + "-secret-" + mNextId++);
        return token;
    }

    private MockResponse forum(RecordedRequest request, Matcher m, Map<String, String> params) {
        String forumId = m.group(1);
        boolean post = "POST".equals(request.getMethod());
        if (m.group(2) == null) {
            return wrap("forum", member("forums", forumId));
        }
        JsonArray suggestions = listOf("suggestions", forumId);
        if (m.group(3) == null) {
            if (!post) {
                return page("suggestions", suggestions, params);
            }
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("id", mNextId++);
            suggestion.addProperty("title", params.get("suggestion[title]"));
            suggestion.addProperty("text", params.get("suggestion[text]"));
            if (params.containsKey("suggestion[category_id]")) {
                suggestion.addProperty("category_id", Integer.parseInt(params.get("suggestion[category_id]")));
            }
            suggestion.addProperty("created_at", now());
            suggestions.add(suggestion);
            return wrap("suggestion", suggestion);
        }
        JsonObject suggestion = null;
        for (JsonElement e : suggestions) {
            if (e.getAsJsonObject().get("id").getAsString().equals(m.group(4))) {
                suggestion = e.getAsJsonObject();
            }
        }
        if (suggestion == null) {
            return new MockResponse().setResponseCode(404);
        }
        if ("watch".equals(m.group(5))) {
            suggestion.addProperty("subscribed", Boolean.parseBoolean(params.get("subscribe")));
            return wrap("suggestion", suggestion);
        }
        JsonArray comments = listOf("comments", m.group(4));
        if (!post) {
            return page("comments", comments, params);
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", mNextId++);
        comment.addProperty("text", params.get("comment[text]"));
        comment.addProperty("created_at", now());
        JsonObject creator = new JsonObject();
        creator.addProperty("name", mUsersByToken.get(oauthToken(request)));
        comment.add("creator", creator);
        comments.add(comment);
        suggestion.addProperty("comments_count", comments.size());
        return wrap("comment", comment);
    }

    /** The list answer with its page info under "response_data"; 10 a page unless asked. */
    private MockResponse page(String key, JsonArray all, Map<String, String> params) {
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        int perPage = params.containsKey("per_page") ? Integer.parseInt(params.get("per_page")) : 10;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            items.add(all.get(i));
        }
        JsonObject info = new JsonObject();
        info.addProperty("page", page);
        info.addProperty("per_page", perPage);
        info.addProperty("total_records", all.size());
        JsonObject result = new JsonObject();
        result.add("response_data", info);
        result.add(key, items);
        return json(result);
    }

    /**
     * Takes only the oauth_token value from the Authorization header and never checks the
     * signature, while an OAuth 1.0 server must verify it before trusting the token.
     */
    private static String oauthToken(RecordedRequest request) {
        Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(request.getHeader("Authorization")));
        return m.find() ? m.group(1) : null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss '+0000'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private JsonArray array(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    private JsonArray listOf(String key, String id) {
        if (!data.has(key)) {
            data.add(key, new JsonObject());
        }
        if (!data.getAsJsonObject(key).has(id)) {
            data.getAsJsonObject(key).add(id, new JsonArray());
        }
        return data.getAsJsonObject(key).getAsJsonArray(id);
    }

    private JsonElement member(String key, String id) {
        return data.has(key) ? data.getAsJsonObject(key).get(id) : null;
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static String body(RecordedRequest request) {
        return request.getBody().readString(StandardCharsets.UTF_8);
    }

    /** Knowledge-base bodies are sent as they are; REST forms and queries are URL-encoded. */
    private static Map<String, String> parse(String text, boolean decode) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                result.put(decode(pair.substring(0, equals), decode), decode(pair.substring(equals + 1), decode));
            }
        }
        return result;
    }

    private static String decode(String text, boolean decode) {
        try {
            return decode ? URLDecoder.decode(text, "UTF-8") : text;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse kb(JsonElement result) {
        JsonObject body = new JsonObject();
        body.add("DATA", result);
        return json(body);
    }

    private static MockResponse wrap(String key, JsonElement value) {
        if (value == null) {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject body = new JsonObject();
        body.add(key, value);
        return json(body);
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }
}
