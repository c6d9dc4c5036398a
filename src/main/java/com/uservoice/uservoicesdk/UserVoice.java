/*
 * Holds the library's process-wide state in static fields: the app's Config, the application
 * context, the server's ClientConfig and the listeners waiting for it. init stores the config,
 * clears any earlier client config and starts a load; each load answer goes through
 * notifyClientConfig, which sets the loaded flag and calls every registered listener, while
 * registerClientConfigUpdateCallback answers late registrants at once from that flag.
 * onSaveInstanceState and onRestoreInstanceState carry the config and client config through a
 * Bundle when the process is recreated. The launch methods build intents for PortalActivity or
 * SingleArticleActivity and start them, adding a new-task flag when the context is not an
 * Activity.
 */
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.activity.SingleArticleActivity;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.fragment.ContactFragment;
import com.uservoice.uservoicesdk.service.ClientConfigService;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The library's entry point: the app calls init once, then the launch calls.
 */
public class UserVoice {

    private static final String VERSION = "1.0.0";
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; renaming one side
     * without the other makes restore find nothing.
     */
    private static final String KEY_CONFIG = "uv_config";
    private static final String KEY_CLIENT_CONFIG = "uv_client_config";
    /**
     * SharedPreferences file for read marks, whose keys markArticleRead builds as
     * "topic/articleId".
     */
    private static final String PREF_READ_ARTICLES = "uv_read_articles";

    public enum ArticleType {
        FAQ, NEWS
    }

    public enum BackendId {
        ZENUI, ZENCARE, EKM
    }

    public interface ClientConfigUpdateCallback {
        /**
         * Receives the loaded client config, or null when it could not be loaded.
         */
        void callback(ClientConfig config);
    }

    /**
     * Read by EKMApiConfig; call EKMApiConfig.reload() after changing it.
     */
    public static boolean IS_DEBUG_SERVER_USED = false;

    private static Config sConfig;
    private static Context sContext;
    private static ClientConfig sClientConfig;
    /**
     * True once a result has been delivered, either a loaded config or null after a failure with
     * nothing cached; late registrants are answered from it.
     */
    private static boolean sClientConfigLoaded;
    private static boolean sDevelopMode;
    /**
     * Listeners stay registered until removed; init does not clear them, so they also receive the
     * result of a later init.
     */
    private static final List<ClientConfigUpdateCallback> sCallbacks = new ArrayList<ClientConfigUpdateCallback>();

    public static void init(Config config, Context context) {
        sConfig = config;
        // Only the application context is kept, so the static field never holds on to an Activity
        // past its lifetime.
        sContext = context.getApplicationContext();
        // Cleared before the new load so a registrant arriving before it finishes does not get the
        // previous init's client config.
        sClientConfig = null;
        sClientConfigLoaded = false;
        loadClientConfig();
    }

    /**
     * The cached copy and the server copy are both asked for; each answer reaches the callbacks.
     * A failure reaches them as null only while no config has arrived.
     */
    private static void loadClientConfig() {
        // Needs sContext, so init and onRestoreInstanceState set the context before calling this.
        new ClientConfigService(sContext).getClientConfig(new Callback<ClientConfig>() {
            @Override
            public void success(ClientConfig clientConfig, Response response) {
                // A success replaces any config already held and notifies again, so listeners can
                // be called more than once per load.
                sClientConfig = clientConfig;
                notifyClientConfig();
            }

            @Override
            public void failure(RetrofitError error) {
                // With a config already held, a failure keeps it and calls no one; with none,
                // listeners get null and the loaded flag is set.
                if (sClientConfig == null) {
                    notifyClientConfig();
                }
            }
        });
    }

    private static void notifyClientConfig() {
        sClientConfigLoaded = true;
        // Iterates over a copy so a listener that registers or unregisters while being called does
        // not disturb the loop.
        for (ClientConfigUpdateCallback callback : new ArrayList<ClientConfigUpdateCallback>(sCallbacks)) {
            callback.callback(sClientConfig);
        }
    }

    /**
     * A callback registered after the load gets its result at once.
     */
    public static void registerClientConfigUpdateCallback(ClientConfigUpdateCallback callback) {
        // Registering the same listener twice keeps a single entry, so it is notified once per
        // result.
        if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
        // Runs even when the listener was already registered, so re-registering after the load
        // delivers the current result again.
        if (sClientConfigLoaded) {
            callback.callback(sClientConfig);
        }
    }

    public static void unregisterClientConfigUpdateCallback(ClientConfigUpdateCallback callback) {
        // Removing a listener that was never registered changes nothing.
        sCallbacks.remove(callback);
    }

    public static void onSaveInstanceState(Bundle outState) {
        // Config goes in as Serializable and ClientConfig as Parcelable; either may be null, for
        // example before init or before a load succeeds.
        outState.putSerializable(KEY_CONFIG, sConfig);
        outState.putParcelable(KEY_CLIENT_CONFIG, sClientConfig);
    }

    /**
     * Brings back what onSaveInstanceState kept when the process was recreated; state still held
     * in memory is left as it is.
     */
    public static void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        // The context is restored even when nothing else is, so a later load has one to use.
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
        // A non-null sConfig means the statics survived in memory, and those win over the saved
        // copy.
        if (savedInstanceState == null || sConfig != null) {
            return;
        }
        sConfig = (Config) savedInstanceState.getSerializable(KEY_CONFIG);
        sClientConfig = savedInstanceState.getParcelable(KEY_CLIENT_CONFIG);
        // A restored client config counts as loaded; without one, a fresh load starts, but only
        // when a config came back to load it for.
        sClientConfigLoaded = sClientConfig != null;
        if (sConfig != null && !sClientConfigLoaded) {
            loadClientConfig();
        }
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isDevelopModeEnabled() {
        return sDevelopMode;
    }

    public static void enableDevelopMode(boolean enable) {
        sDevelopMode = enable;
    }

    /**
     * Draft articles are listed in develop mode.
     */
    public static boolean areDraftKbShowed() {
        // Shares the develop-mode flag, so enableDevelopMode(true) also lists draft articles.
        return sDevelopMode;
    }

    /**
     * The context is not used; returns null both before init and when no article language is set.
     */
    public static String getPreferredArticleLanguage(Context context) {
        return sConfig == null ? null : sConfig.getArticleLanguage();
    }

    public static void markArticleRead(Context context, String topicName, String articleId, boolean read) {
        // For topic "Camera" and article "42" the key is "Camera/42"; passing false stores false
        // rather than removing the key, and apply writes in the background.
        context.getSharedPreferences(PREF_READ_ARTICLES, Context.MODE_PRIVATE).edit()
                .putBoolean(topicName + "/" + articleId, read).apply();
    }

    public static void launchPortal(Context context) {
        launch(context, PortalActivity.PORTAL);
    }

    public static void launchFAQ(Context context) {
        launch(context, PortalActivity.ARTICLE_LIST);
    }

    public static void launchCrossSearch(Context context) {
        launch(context, PortalActivity.CROSS_SEARCH);
    }

    public static void launchContactUs(Context context) {
        launch(context, PortalActivity.CONTACTS_US);
    }

    public static void launchContactUs(Context context, int categoryIndex) {
        // The screen to open travels in the intent's type field, as in launch.
        Intent intent = new Intent(context, PortalActivity.class).setType(PortalActivity.CONTACTS_US);
        intent.putExtra(ContactFragment.DEFAULT_SELECT_CATAGORY_INDEX, categoryIndex);
        start(context, intent);
    }

    public static void launchArticle(Context context, BackendId backendId, String articleId) {
        Intent intent = new Intent(context, SingleArticleActivity.class);
        // The receiving activity has to read these same two keys; the enum is stored as a
        // Serializable extra.
        intent.putExtra("backend_id", backendId);
        intent.putExtra("article_id", articleId);
        start(context, intent);
    }

    private static void launch(Context context, String type) {
        start(context, new Intent(context, PortalActivity.class).setType(type));
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK, otherwise Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
