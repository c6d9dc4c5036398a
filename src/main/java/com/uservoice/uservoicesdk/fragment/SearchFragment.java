/*
 * Drives an article search screen: a search view in the options menu, a paged result list, a list
 * of recent or suggested queries, and a panel of trending keywords. Every submit path goes through
 * the search view's submit listener: typing, tapping a recent query or keyword, a search intent,
 * or a query passed in the arguments. That listener calls search, which resets paging and asks
 * searchPage for page 1. Further pages come from the list's load-more callback. Responses are
 * matched against mNowQueryString and mNowPageLoaded so late replies for an old query or page are
 * dropped. The query, results and in-flight flag are saved and restored so an interrupted search
 * can be resubmitted.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.SearchAdapter;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.ui.HotTrendView;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.util.KeywordsHelper;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.RecentQueriesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends UserVoiceBaseFragment {

    /**
     * Log tag for every message from this fragment.
     */
    private static final String TAG = "SearchFragment";

    /**
     * Argument key for the boolean that makes searches span catalogs instead of the configured app
     * catalog.
     */
    public static final String CROSS_SEARCH = "cross_search";
    private static final String QUERY = "query";

    /**
     * Set in onCreateView when the screen is at least four inches wide, and passed to
     * HotTrendView.
     */
    private boolean mIsWideWidth;

    private LinearLayout mHotTrendViewContainer;
    private HotTrendView mHotTrendView;

    /**
     * The most recently submitted query; responses and load-more calls for any other query are
     * ignored.
     */
    private String mNowQueryString;
    /**
     * True from the moment a page request is sent until one of its callbacks runs, and saved
     * across state loss so the query can be resent.
     */
    private boolean mIsSearchProcessing;

    /**
     * Results read back from saved state, held until the search view exists and they can be shown
     * again.
     */
    private ListArticles mSavedListArticles;

    private UListView searchListView;
    private SearchAdapter mSearchAdapter;
    private View emptyHint;
    private View progressBar;
    private boolean mIsArticlesDataReady = false;
    /**
     * Highest page number already appended to the adapter; 0 means none yet for the current query.
     */
    private int mNowPageLoaded = 0;
    /**
     * Cleared once a page returns fewer than perPage articles, which stops further load-more
     * requests.
     */
    private boolean mMorePageToLoad;

    private SearchView mSearchView;
    private ListView mRecentSearchSuggestionsListView;

    /**
     * Caps the rows in the recent or keyword suggestion list.
     */
    private static final int MAX_SEARCH_SUGGESTIONS_COUNT = 4;
    private SimpleCursorAdapter mSearchSuggestionsAdapter;
    private MatrixCursor mMatrixCursor = null;
    /**
     * Cursor columns for the suggestion list; "_id" is required by the cursor adapter but is not
     * bound to a view.
     */
    private static String[] MATRIX_COLUMNS = {"text", "icon", "_id"};
    /**
     * Binds the first two columns, the text and the icon resource id, to these two views in order.
     */
    private static int[] MATRIX_TO = {R.id.text, R.id.ic_search_history};

    private boolean mIsCrossSearch = false;

    private ArticleService mArticleService;

    private static final String IS_SEARCH_PROCESSING_KEY = "is_search_processing";

    /**
     * Creates the fragment with no initial query.
     */
    public static SearchFragment getInstance(boolean isCrossSearch) {
        return getInstance(isCrossSearch, null);
    }

    /**
     * Builds a fragment whose arguments carry the cross-search flag and, only when it is
     * non-empty, a query to submit as soon as the search view is set up.
     */
    public static SearchFragment getInstance(boolean isCrossSearch, String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(CROSS_SEARCH, isCrossSearch);

        // An empty query is not stored, so setupSearchView reads null and submits nothing.
        if (!TextUtils.isEmpty(query)) {
            args.putString(QUERY, query);
        }

        fragment.setArguments(args);
        return fragment;
    }

    public static void startSearchFragment(FragmentActivity activity, int view_id, boolean isCrossSearch) {
        startSearchFragment(activity, view_id, isCrossSearch, null);
    }

    public static void startSearchFragment(FragmentActivity activity, int view_id, boolean isCrossSearch, String query) {
        // A cross search replaces the container without a back-stack entry. A catalog search is
        // added to the back stack so Back returns to the previous screen.
        if (isCrossSearch) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(view_id, getInstance(isCrossSearch, query), SearchFragment.class.getName())
                    .commit();
        } else {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(view_id, getInstance(isCrossSearch, query), SearchFragment.class.getName())
                    .addToBackStack(SearchFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.d(TAG, "onCreateView");

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include system decoration areas, so the width is the full physical display
        // width.
        display.getRealMetrics(metrics);

        int densityDpi = metrics.densityDpi;
        int width = metrics.widthPixels;
        // Pixels divided by dots per inch give inches: with 320 dpi, 1440 pixels reach the 1280
        // threshold and count as wide, while 1080 do not.
        if (width >= 4 * densityDpi) {
            LogUtils.d(TAG, "wide width ");
            mIsWideWidth = true;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.v(TAG, "onSaveInstanceState @", toString());

        // The adapter's article list is stored only when one exists, so a restore can tell an
        // empty screen from no saved data.
        if (mSearchAdapter != null) {
            ListArticles savedArticles = mSearchAdapter.getListArticles();
            if (savedArticles != null) {
                outState.putParcelable(ListArticles.class.getName(), savedArticles);
            }
        }

        if (mNowQueryString != null) {
            outState.putString(SearchView.class.getName(), mNowQueryString);
        }

        // The flag is written only when true; onRestoreInstanceState defaults it to false.
        if (mIsSearchProcessing) {
            outState.putBoolean(IS_SEARCH_PROCESSING_KEY, mIsSearchProcessing);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        LogUtils.v(TAG, "onRestoreInstanceState @", toString());

        // Reads back what onSaveInstanceState wrote. Any value that was not saved comes back null
        // or false.
        mSavedListArticles = state.getParcelable(ListArticles.class.getName());
        if (null != mSearchAdapter) {
            mSearchAdapter.refreshArticles(mSavedListArticles, mNowQueryString);
        }

        mNowQueryString = state.getString(SearchView.class.getName());

        mIsSearchProcessing = state.getBoolean(IS_SEARCH_PROCESSING_KEY, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.uv_menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.uv_action_search);
        // The search item is expanded at once, so the search view is open as soon as the menu
        // appears; the listener is attached afterwards.
        searchMenuItem.expandActionView();

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            // Collapsing the search item leaves the screen through popBackStack. Returning false
            // keeps the action view itself from collapsing.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                popBackStack();
                return false;
            }
        });

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        setupSearchView(searchView);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.v(TAG, "onNewIntent @", toString());
        // Only search intents are handled. Setting the query with submit true runs it through
        // onQueryTextSubmit like a typed search.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query) && mSearchView != null) {
                mSearchView.setQuery(query, true);
            }
        }
    }

    /**
     * Wires the menu's search view: restores a previous query and results, connects focus and text
     * listeners, and submits a pending query. The adapters and views it touches come from init,
     * setupView and setupAdapter.
     */
    private void setupSearchView(SearchView searchView) {
        LogUtils.v(TAG, "setupSearchView");
        mSearchView = searchView;
        final FragmentActivity activity = getActivity();
        SearchManager searchManager = (SearchManager)
                getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        ViewGroup.LayoutParams layoutParams = mSearchView.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Restoring uses submit false, so the saved results are shown again without sending a new
        // request.
        if (!TextUtils.isEmpty(mNowQueryString)) {
            mSearchView.setQuery(mNowQueryString, false);
            if (mSavedListArticles != null && null != mSearchAdapter) {
                mSearchAdapter.refreshArticles(mSavedListArticles, mNowQueryString);
                if (!mSearchAdapter.isEmpty()) {
                    LogUtils.v(TAG, "Search list is not empty after restore, hide hot trend.");
                    mHotTrendViewContainer.setVisibility(View.GONE);
                }
            }
        }

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.v(TAG, "onFocusChange", hasFocus);
                // On focus with an empty box, recent queries fill the suggestion list. Losing
                // focus clears that list and shows the trending panel again only if there are no
                // results and the panel has keywords.
                if (hasFocus) {
                    if (TextUtils.isEmpty(mSearchView.getQuery())) {
                        ArrayList<String> savedRecentQueries =
                                RecentQueriesHelper.getSavedRecentQueries(activity);
                        mMatrixCursor = generateSearchMatrixCursor(savedRecentQueries, SearchType.RECENT_SEARCHES);
                        mSearchSuggestionsAdapter.changeCursor(mMatrixCursor);
                    }
                    mHotTrendViewContainer.setVisibility(View.GONE);
                } else {
                    mSearchSuggestionsAdapter.changeCursor(null);
                    if (mSearchAdapter == null || mSearchAdapter.isEmpty()) {
                        if (!mHotTrendView.isEmpty()) {
                            mHotTrendViewContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Starting unfocused keeps the suggestion list closed until the user taps the box.
        mSearchView.clearFocus();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtils.d(TAG, "onQueryTextSubmit", query);

                // The query "sdk version", in any letter case, also shows the SDK version in a
                // toast; the search still runs afterwards.
                if (TextUtils.equals(query.toLowerCase(), "sdk version")) {
                    Toast.makeText(UserVoice.getContext(), UserVoice.getVersion(), Toast.LENGTH_LONG).show();
                }

                mNowQueryString = query;
                mSearchAdapter.clear();
                search(query);
                hideKeyboard();
                mSearchView.clearFocus();
                // Null empties the suggestion list once a search has been submitted.
                mSearchSuggestionsAdapter.changeCursor(null);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                LogUtils.v(TAG, "onQueryTextChange", newText);

                final FragmentActivity activity = getActivity();
                // An empty box shows recent queries. Any text shows saved keywords for the current
                // catalog and language, filtered by that text. Both hide the trending panel.
                if (TextUtils.isEmpty(newText)) {
                    // show recent searches
                    ArrayList<String> savedRecentQueries =
                            RecentQueriesHelper.getSavedRecentQueries(activity);
                    mMatrixCursor = generateSearchMatrixCursor(savedRecentQueries, SearchType.RECENT_SEARCHES);
                    mSearchSuggestionsAdapter.changeCursor(mMatrixCursor);
                    mHotTrendViewContainer.setVisibility(View.GONE);

                } else {
                    if (null == activity) {
                        Log.w(TAG, "Null activity!");
                        return true;
                    }

                    // show suggested keywords
                    String catalog;
                    if (mIsCrossSearch) {
                        catalog = ""; // cross search is using same keywords no matter the catalog
                    } else {
                        catalog = UserVoice.getConfig().getAppCatalogName();
                    }
                    String language = ArticleService.assertLanguage(getContext(), null);
                    ArrayList<String> savedKeywords =
                            KeywordsHelper.getSavedKeywords(getActivity(), catalog, language, newText);
                    mMatrixCursor = generateSearchMatrixCursor(savedKeywords, SearchType.KEYWORDS);
                    mSearchSuggestionsAdapter.changeCursor(mMatrixCursor);
                    mHotTrendViewContainer.setVisibility(View.GONE);
                }

                return true;
            }
        });

        // Suggestions are drawn in this fragment's own list, not the search view's dropdown.
        mSearchView.setSuggestionsAdapter(null);

        Bundle bundle = getArguments();
        String query = bundle.getString(QUERY, null);
        LogUtils.d(TAG, "Query to submit:", query);

        // A query passed in the arguments is submitted only before any search has run. After
        // that, an interrupted search is resubmitted instead.
        if (query != null && mNowQueryString == null) {
            LogUtils.v(TAG, "submit query");
            mSearchView.setQuery(query, true);
        } else {
            // mIsSearchProcessing survives through saved state, so a request cut off by recreation
            // is sent again for the restored query.
            if (mIsSearchProcessing && mNowQueryString != null) {
                LogUtils.v(TAG, "Submit query since previous request is not finish processed.");
                mSearchView.setQuery(mNowQueryString, true);
            }
        }
    }


    /**
     * Reads the cross-search flag, creates the article service, starts a keyword sync, and builds
     * the suggestion adapter with no cursor yet.
     */
    @Override
    protected void init() {
        LogUtils.v(TAG, "init");

        Bundle bundle = getArguments();
        boolean isCrossSearch = bundle.getBoolean(CROSS_SEARCH, false);
        if (isCrossSearch) {
            mIsCrossSearch = true;
        }

        mArticleService = new ArticleService(getActivity());

        setHasOptionsMenu(true);

        // get hot trend keywords
        String catalog;
        if (mIsCrossSearch) {
            catalog = ""; // cross search is using same keywords no matter the catalog
        } else {
            catalog = UserVoice.getConfig().getAppCatalogName();
        }

        String language = ArticleService.assertLanguage(getContext(), null);
        // The server callback refreshes the trending keywords. The panel is shown only when the
        // keyword array is non-empty, the result list is empty and the search box holds no text.
        KeywordsHelper.syncKeywordsFromServer(getActivity(), catalog, language, new KeywordsHelper.KeywordsUpdateCallback() {
            @Override
            public void onCallback(String[] hotTrendKeywords) {
                if (null != mHotTrendView) {
                    if (null != hotTrendKeywords && hotTrendKeywords.length > 0) {
                        ArrayList<String> keywordsList = new ArrayList<String>(Arrays.asList(hotTrendKeywords));
                        mHotTrendView.updateHotTrend(keywordsList);
                        if (mSearchAdapter != null
                                && mSearchAdapter.isEmpty()
                                && mSearchView != null
                                && TextUtils.isEmpty(mSearchView.getQuery())) {
                            mHotTrendViewContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });


        // Created with a null cursor; each focus or text change swaps in a new cursor through
        // changeCursor.
        mSearchSuggestionsAdapter = new SimpleCursorAdapter(
                getActivity(), R.layout.search_feed_list_item,
                mMatrixCursor, MATRIX_COLUMNS, MATRIX_TO, 0);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void setupView(View view) {
        LogUtils.v(TAG, "setupView");
        // Tapping a recent or keyword suggestion submits that row's text as a new search.
        mRecentSearchSuggestionsListView = (ListView) findViewById(R.id.recent_search_suggestions_list);
        mRecentSearchSuggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView selectedItemTextview = (TextView) view.findViewById(R.id.text);
                if (mSearchView != null) {
                    mSearchView.setQuery(selectedItemTextview.getText(), true);
                }

            }
        });

        searchListView = (UListView) findViewById(R.id.uv_searchListView);
        emptyHint = findViewById(android.R.id.empty);
        // After view recreation, the empty hint again names the query that is already active.
        if (null != mNowQueryString) {
            ((TextView) emptyHint).setText(generateEmptyHintSpannableString(mNowQueryString));
        }
        searchListView.setEmptyView(emptyHint);
        progressBar = findViewById(android.R.id.progress);

        // The trending panel is hidden for the rest of setup if there is no activity to read saved
        // keywords from.
        mHotTrendViewContainer = (LinearLayout) findViewById(R.id.hot_trend_view_container);

        if (null == getActivity()) {
            Log.w(TAG, "Null activity!");
            return;
        }

        // first get the local hot trend
        String catalogName;
        if (mIsCrossSearch) {
            catalogName = ""; // cross search is using same keywords no matter the catalog
        } else {
            catalogName = UserVoice.getConfig().getAppCatalogName();
        }

        String language = ArticleService.assertLanguage(getContext(), null);

        // Keywords saved from an earlier sync fill the panel at once, before the server replies.
        ArrayList<String> savedKeywords =
                KeywordsHelper.getSavedKeywords(getActivity(), catalogName, language);

        mHotTrendView = new HotTrendView(view.getContext(), mIsWideWidth, savedKeywords, mKeywordsClickListener);
        mHotTrendViewContainer.addView(mHotTrendView);

        // If the first time a user comes to the search fragment, then we don't show the hot trend area.
        // When the server side returns the keywords, then we display it automatically.
        if (mHotTrendView.isEmpty()) {
            mHotTrendViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Keyword entries in the trending panel are TextViews; tapping one submits its text as a
     * search.
     */
    private View.OnClickListener mKeywordsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.v(TAG, "Keyword clicked!");
            if (v instanceof TextView && mSearchView != null) {
                mSearchView.setQuery(((TextView) v).getText(), true);
            }
        }
    };

    @Override
    protected void setupAdapter() {
        LogUtils.v(TAG, "setupAdapter", mSearchAdapter);
        // The adapter is kept when only the view is rebuilt, so existing results reappear in the
        // new list.
        if (null == mSearchAdapter) {
            mSearchAdapter = new SearchAdapter();
        }

        searchListView.setAdapter(mSearchAdapter);
        if (!mSearchAdapter.isEmpty()) {
            LogUtils.v(TAG, "Search list is not empty, hide hot trend.");
            mHotTrendViewContainer.setVisibility(View.GONE);
        }
        // The list's empty view starts hidden so the "no articles" hint does not show before any
        // search.
        emptyHint.setVisibility(View.GONE);

        mRecentSearchSuggestionsListView.setAdapter(mSearchSuggestionsAdapter);
    }

    @Override
    protected void setupEvent() {
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Articles open in an article screen. Suggestions open a comment screen only when
                // they carry a topic with a forum, and are otherwise ignored.
                Object o = mSearchAdapter.getItem(position);
                if (o instanceof Article) {
                    ArticleFragment.startArticleFragment(getActivity(), R.id.container, (Article) o);

                } else if (o instanceof Suggestion) {
                    Suggestion suggestion = (Suggestion) o;
                    if (suggestion.getTopic() != null && suggestion.getTopic().getForum() != null) {
                        CommentFragment.startCommentFragment(suggestion.getTopic().getForum(), suggestion, getActivity(), R.id.container);
                    }
                }
            }
        });
    }

    @Override
    protected void reset() {

    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_search;
    }

    /**
     * Starts a fresh search: resets paging and results, shows the progress bar, installs a
     * load-more listener bound to this query, requests page 1, and records the query. A null or
     * empty query only hides the progress bar.
     */
    private void search(final String query) {
        LogUtils.d(TAG, "Search", query);
        if (null != query && !TextUtils.isEmpty(query)) {
            ((TextView) emptyHint).setText(generateEmptyHintSpannableString(query));
            // Spaces are removed from both this key and the query before they are compared without
            // regard to case.
            String betakey = "Example what else";

            betakey = betakey.replaceAll(" ", "");

            String tmpQuery = query.replaceAll(" ", "");

            String otherAppPackage = "com.asus.push.betakey";
            boolean isOtherAppInstalled = false;
            // Any exception from the package lookup, such as the package not being present, leaves
            // the flag false.
            try {
                getActivity().getPackageManager().getPackageInfo(otherAppPackage, PackageManager.GET_ACTIVITIES);
                isOtherAppInstalled = true;
            } catch (Exception exception) {
            }

            // When that package is installed and the query matches the key, develop mode is turned
            // on, the options menu is rebuilt, and the screen is left instead of searching.
            if (isOtherAppInstalled && betakey.equalsIgnoreCase(tmpQuery)) {
                UserVoice.enableDevelopMode(true);
                getActivity().supportInvalidateOptionsMenu();
                getActivity().onBackPressed();

            } else {
                mIsArticlesDataReady = false;
                mSearchAdapter.clear();
                updateProgressBar();

                mSearchAdapter.refreshArticles(null, mNowQueryString);

                mIsArticlesDataReady = false;
                updateProgressBar();

                // Paging restarts for the new query. Page 1 is requested directly, and later pages
                // come from the load-more listener as mNowPageLoaded + 1.
                mMorePageToLoad = true;
                mNowPageLoaded = 0;

                searchListView.setOnLoadMoreListener(new UListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        LogUtils.v(TAG, "onLoadMore");

                        // The listener captures its own query, so an old listener does nothing if
                        // the active query has changed and just ends the load-more state.
                        if (!TextUtils.isEmpty(query) && query.equals(mNowQueryString)) {
                            if (!mMorePageToLoad) {
                                return;
                            }

                            // Do the query
                            searchPage(query, mNowPageLoaded + 1);

                        } else {//don't do the query, return empty view
                            searchListView.onLoadMoreComplete();
                        }

                    }
                });

                searchPage(query, 1);

                // Google analytics
                if (mIsCrossSearch) {
                    GAManager.SEARCH.crossSearch(getActivity(), query);
                } else {
                    String catalogName = UserVoice.getConfig().getAppCatalogName();
                    GAManager.SEARCH.catalogSearch(getActivity(), catalogName, query);
                }

                // Queries that get past the empty-query check are saved as recent queries.
                RecentQueriesHelper.saveRecentQuery(getActivity(), query);
            }

        } else {
            mIsArticlesDataReady = true;
            updateProgressBar();
        }
    }

    /**
     * Requests one page of 20 articles. On success it appends them to the adapter's list and
     * updates the paging state. Replies for a page already loaded, or for a query that is no
     * longer active, are dropped.
     */
    private void searchPage(final String query, final int pageToLoad) {
        LogUtils.v(TAG, "Search " + query + ", page " + pageToLoad);
        // Cross search passes an empty catalog name instead of the configured one.
        String crossSearchCatalog = "";
        String searchCatalog;
        if (mIsCrossSearch) {
            searchCatalog = crossSearchCatalog;
        } else {
            searchCatalog = UserVoice.getConfig().getAppCatalogName();
        }

        final int perPage = 20;
        Map<String, Object> queryMap = new HashMap<String, Object>();
        queryMap.put("Page", pageToLoad);
        queryMap.put("Per_Page", perPage);

        // Marked before the request so a state save during the call records that it was in flight.
        mIsSearchProcessing = true;

        mArticleService.searchArticles(searchCatalog, "2,3,4,5,7,9,10,17", null, query, queryMap,
                new EKMApiCallback<ListArticles>() {
                    @Override
                    public void onFail(Response response) {
                        mIsSearchProcessing = false;
                        LogUtils.w(TAG, "Search articles failed", response.getResponseMessage());
                        mIsArticlesDataReady = true;
                        updateProgressBar();

                        LogUtils.v(TAG, "onLoadMoreComplete", mNowPageLoaded);
                        searchListView.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(ListArticles articles) {

                        mIsSearchProcessing = false;
                        // ignore the responses from last search query
                        if (pageToLoad <= mNowPageLoaded || !query.equals(mNowQueryString)) {
                            LogUtils.d(TAG, "Old page callback", pageToLoad);
                            searchListView.onLoadMoreComplete();
                            return;
                        }

                        ListArticles savedListArticles = mSearchAdapter.getListArticles();
                        List<Article> listArticles = articles.getArticles();

                        // With no list in the adapter, the page replaces the content. Otherwise
                        // its articles are appended to the existing list and the adapter is
                        // refreshed with it.
                        if (null == savedListArticles) {
                            mSearchAdapter.refreshArticles(articles, mNowQueryString);
                        } else {
                            List<Article> savedArticles = savedListArticles.getArticles();
                            for (Article a : listArticles) {
                                savedArticles.add(a);
                            }

                            savedListArticles.setArticles(savedArticles);
                            mSearchAdapter.refreshArticles(savedListArticles, mNowQueryString);
                        }

                        LogUtils.v(TAG, "onLoadMoreComplete", mNowPageLoaded);
                        // A full page of 20 means more may follow, so the load-more state is
                        // reset. A shorter page, such as 13 articles, ends paging for this query.
                        if (listArticles.size() == perPage) {
                            searchListView.onLoadMoreComplete();

                        } else {
                            mMorePageToLoad = false;
                        }

                        // Set only after the articles are added, so the staleness check above
                        // rejects any later reply for this page or an earlier one.
                        mNowPageLoaded = pageToLoad;
                        mIsArticlesDataReady = true;
                        updateProgressBar();
                    }

                    @Override
                    public void onSuccess(ListArticles articles, boolean isCacheData) {
                        if (isCacheData) {
                            return;
                        }
                    }
                }
        );
    }

    /**
     * Builds the "no articles found" hint with the query inserted into a localized format string
     * and colored.
     */
    private SpannableString generateEmptyHintSpannableString(String query) {
        final int query_length_limit = 36;

        // Queries longer than 36 characters are cut and given "...": a 40-character query becomes
        // 36 characters plus the dots, 39 in all.
        if (query.length() > query_length_limit) {
            StringBuilder truncatedQueryBuilder = new StringBuilder(query.substring(0, query_length_limit));
            truncatedQueryBuilder.append("...");
            query = truncatedQueryBuilder.toString();
        }

        String ori_string = String.format(getResources().getString(R.string.unable_to_find_artlcles), query);

        SpannableString coloredHintString = new SpannableString(ori_string);

        char searchDivider = '"';

        // The colored span starts just after the first double quote and covers exactly the
        // inserted, possibly truncated, query. No color is applied if the quote is missing or is
        // the first character.
        int startSpan = ori_string.indexOf(searchDivider);
        if(startSpan > 0){
            startSpan += 1;
            int endSpan = startSpan + query.length();

            coloredHintString.setSpan(new ForegroundColorSpan(Color.parseColor("#07b0f1")), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return coloredHintString;
    }

    private enum SearchType {
        RECENT_SEARCHES,
        KEYWORDS
    }

    /**
     * Turns a list of strings into suggestion rows with text, icon and id. Null or empty input
     * returns null, and changeCursor then clears the suggestion list.
     */
    private MatrixCursor generateSearchMatrixCursor(ArrayList<String> source, SearchType type) {
        if (null != source && source.size() != 0) {
            // At most four rows are built: seven recent queries give rows with ids 1 to 4.
            final int matrix_size = Math.min(source.size(), MAX_SEARCH_SUGGESTIONS_COUNT);

            MatrixCursor matrixCursor = new MatrixCursor(MATRIX_COLUMNS, source.size());
            for (int i = 0; i < source.size() && i < matrix_size; i++) {
                String searchQuery = source.get(i);
                int iconId;
                // Recent queries get the history icon; keyword suggestions get the search icon.
                if (type == SearchType.RECENT_SEARCHES) {
                    iconId = R.drawable.ic_history_holo_light;
                } else {
                    iconId = R.drawable.uf_sdk_ic_search_light;
                }

                MatrixCursor.RowBuilder builder = matrixCursor.newRow();
                builder.add(searchQuery);
                builder.add(iconId);
                // Ids start at 1 and follow the row order.
                builder.add((i + 1));
            }

            return matrixCursor;
        } else {
            return null;
        }
    }

    /**
     * While results are loading, the progress bar is shown and the empty hint and trending panel
     * are hidden. When loading ends, only the progress bar is hidden. Either way the search box
     * loses focus.
     */
    private void updateProgressBar() {
        if (mIsArticlesDataReady) {
            progressBar.setVisibility(View.GONE);

        } else {
            progressBar.setVisibility(View.VISIBLE);

            emptyHint.setVisibility(View.GONE);
            mHotTrendViewContainer.setVisibility(View.GONE);
        }

        if (null != mSearchView) {
            mSearchView.clearFocus();
        }
    }

    /**
     * Returning true turns on the base fragment's event-bus support for this screen.
     */
    @Override
    protected boolean enableEventBus() {
        return true;
    }
}
