/*
 * Hosts the SDK's feedback screens in a single container, picking the first fragment from the
 * intent's type string, or opening search when launched with a search action. onCreate sets a
 * theme from the configured action bar color before super.onCreate, requires searchable metadata,
 * inflates the layout, colors the status and action bars, then routes. Later intents are posted on
 * the EventBus instead of re-routing, and back presses go to the current BaseFragment first.
 * UserVoice state is restored at creation and saved with the instance state.
 */
package com.uservoice.uservoicesdk.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.encourageus.RecommandDialogFragment;
import com.uservoice.uservoicesdk.fragment.BaseFragment;
import com.uservoice.uservoicesdk.fragment.ContactFragment;
import com.uservoice.uservoicesdk.fragment.FAQFragment;
import com.uservoice.uservoicesdk.fragment.SearchFragment;
import com.uservoice.uservoicesdk.fragment.TabPortalCardFragment;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

import de.greenrobot.event.EventBus;

public class PortalActivity extends FragmentActivity implements RecommandDialogFragment.OnRatedListener {

	private static final String TAG = PortalActivity.class.getSimpleName();

	protected static final String TOKEN = "token";
	protected static final String SECRET = "secret";

	public static final String PORTAL = "portal";
	public static final String CONTACTS_US = "contacts_us";
	public static final String ARTICLE_LIST = "article_list";
	public static final String CROSS_SEARCH = "cross_search";

	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first so every UserVoice.getConfig() read below comes after any restore from the
		// saved bundle.
		UserVoice.onRestoreInstanceState(this, savedInstanceState);
		
		
		// The theme must be set before super.onCreate to take effect. Below Lollipop the dark
		// theme is used when there is no config or the action bar color is not near-white. From
		// Lollipop on, the light theme is always used.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			if (UserVoice.getConfig() == null || !Utils.isSimilarToWhite(UserVoice.getConfig().getActionBarColor())) {
				setTheme(R.style.uf_UserVoiceSDKTheme);            
			}else{
	            // Use light theme in low version
				setTheme(R.style.uf_UserVoiceSDKTheme_Light);
	        }
		}else{
			// Use light theme in high version
			setTheme(R.style.uf_UserVoiceSDKTheme_Light);
		}

		
		
		super.onCreate(savedInstanceState);

		// Throws IllegalArgumentException when the manifest declares no searchable info for this
		// activity, so the activity never starts misconfigured.
		checkSearchSetting();

		setContentView(R.layout.uv_activity_uservoice);

		// A null type becomes "" so the equals checks in startUserVoice and
		// setupActionbarBackground never see null. It is set before setupActionbarBackground,
		// which reads it.
		mType = getIntent().getType() == null ? "" : getIntent().getType();
		setupActionBar();
		
		// Falls back to a fixed orange when no config is present.
		setupActionbarBackground((UserVoice.getConfig()!=null)?UserVoice.getConfig().getActionBarColor():Color.parseColor("#ff8400"));
		
		Intent intent = getIntent();
		// A search intent opens the search fragment with its query directly, bypassing the type
		// routing.
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			LogUtils.d(TAG, "Start search fragment with query as ", query);
			SearchFragment.startSearchFragment(this, R.id.container, true, query);
		} else {
			// Passes true only on a fresh start. After recreation the fragment manager's restored
			// fragment stays and nothing is replaced.
			startUserVoice(mType, savedInstanceState == null);
		}
	}

	/**
	 * The flag means a fresh start, despite its name. Any unknown type, including "", adds no
	 * fragment.
	 */
	protected void startUserVoice(String StartType, boolean isReCreate) {
		LogUtils.d(TAG, "startUserVoice", StartType, isReCreate);
		if (isReCreate) {
			if (StartType.equals(CONTACTS_US)) {
				toContactFragment();
			} else if (StartType.equals(PORTAL)) {
				toPortalFragment();
			} else if (StartType.equals(ARTICLE_LIST)) {
				FAQFragment.startFAQFragment(this,FAQFragment.class,R.id.container);
			} else if (StartType.equals(CROSS_SEARCH)) {
				SearchFragment.startSearchFragment(this, R.id.container, true);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.v(TAG, "onNewIntent", intent);
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			LogUtils.d(TAG, "Try to search", query);
		}
		// The whole intent goes to EventBus subscribers and no fragment is switched here.
		// setIntent is not called, so getIntent() still returns the launch intent.
		EventBus.getDefault().post(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written after super so the UserVoice state shares the bundle restored in onCreate.
		UserVoice.onSaveInstanceState(outState);
	}

	private void setupActionBar() {
		if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	// show action bar with customer color
    public void setupActionbarBackground(int color) {
        // A near-white color is swapped for black so status bar icons stay visible; white gives a
        // black bar. If the status bar color can't be set, a translucent status bar is tried and
        // the background view under it is painted instead.
        if(!Utils.setStatusBarColor(this, ((Utils.isSimilarToWhite(color))?Color.BLACK:color))){
        	if(Utils.setupWindowTranslucentStatus(this)){
        		View view = findViewById(R.id.background);
        		if(Utils.isSimilarToWhite(color)){
        			view.setBackgroundColor(Color.BLACK);
        		}else{
        			view.setBackgroundColor(color);
        		}
        	}
        }
        
        // Below Lollipop the action bar takes the configured color. Otherwise it is white and
        // shadowless, matching the light theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        } else {
        	Utils.removeActionBarShadow(getActionBar());
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        
        
       // A configured app title wins; without config or title the default string is used.
       String title = null;
        if(UserVoice.getConfig()!=null){
        	title = UserVoice.getConfig().getAppTitle();
        }
        if(title!=null){
        	getActionBar().setTitle(title);
        }else{
        	getActionBar().setTitle(R.string.uf_sdk_feedback_and_help);
        }
        
        // Cross search always shows the default title, overriding any configured one.
        if(mType.equals(PortalActivity.CROSS_SEARCH)){
        	getActionBar().setTitle(R.string.uf_sdk_feedback_and_help);
        }
    }

	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void clearToken() {
		// Removes both credentials from the default preferences. apply() writes asynchronously.
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(TOKEN);
		editor.remove(SECRET);
		editor.apply();
	}
	
	//strong search setting verification
	private void checkSearchSetting(){
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (searchManager.getSearchableInfo(getComponentName()) == null) {
			LogUtils.d(TAG, "throw exception");
			throw new IllegalArgumentException("Please check more info at Confluence and add meta-data into your AndroidManifest.xml");
		}
	}

	protected SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}


	private void toPortalFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, TabPortalCardFragment.getInstance(),TabPortalCardFragment.class.getName()).commit();
	}

	private void toContactFragment() {
		Intent intent = getIntent();
		// -1 marks a missing extra and becomes null, meaning no preselected category. An extra of
		// 2 passes index 2.
		Integer default_select_catagory_index = intent.getIntExtra("default_select_catagory_index", -1);
		Integer defaultSelectItemIndex = default_select_catagory_index == -1 ? null : default_select_catagory_index;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace discards whatever fragment held the container; the class name is the tag.
		ft.replace(R.id.container, ContactFragment.getInstance(defaultSelectItemIndex),ContactFragment.class.getName()).commit();
	}

	@Override
	public void onRated() {
		// The analytics event is sent only when the host app's package matches one fixed name; in
		// other apps this does nothing.
		if (getPackageName().equals("com.asus.userfeedback"))
			GAManager.sendSupportFAQGA(this);

	}

	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
		// if back not consumed, repass to activity to finish
		if (f != null && (f instanceof BaseFragment) && ((BaseFragment) f).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
