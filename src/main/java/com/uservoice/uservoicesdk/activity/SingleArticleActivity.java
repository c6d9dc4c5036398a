/*
 * Shows one article fetched by id from one of three backends, chosen from intent extras that may
 * come as serialized enums or as plain strings. onCreate resolves a primary color, sets the theme,
 * reads the backend, article id, type and back-to-app flag, restores a saved article, then
 * loadArticle either shows that article or starts an async fetch. Callbacks store the result in
 * mArticle and commit the fragment only while mActive, which is true between onStart and onStop.
 * Back can relaunch the host app's launcher activity.
 */
package com.uservoice.uservoicesdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.fragment.ArticleFragment;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.CommonUtils;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SingleArticleActivity extends FragmentActivity {
	private static final String TAG = SingleArticleActivity.class.getSimpleName();
    private String mArticleId;
    /**
     * Overwritten in onCreate from the intent.
     */
    private UserVoice.ArticleType mArticleType = UserVoice.ArticleType.FAQ;
    public static final String KEY_BACK_TO_AP = "back_to_ap";
    /**
     * mActive is read by the fetch callbacks to decide whether a fragment commit is allowed.
     * mBackToAP comes from a string extra.
     */
    private boolean mActive,mBackToAP;
    private ArticleService mArticleService;
    /**
     * Non-null once fetched or restored. It is saved with the instance state, and startFragment
     * requires it.
     */
    private Article mArticle;
    private UserVoice.BackendId mBackendId;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        UserVoice.onRestoreInstanceState(this, savedInstanceState);
        // Order of the color: config action bar color, else a color resource id from this
        // activity's "primary_color" meta-data, else the fixed orange. Any exception, such as
        // missing meta-data or resource, keeps the orange.
        int primary_color = Color.parseColor("#ff8400");
        if (UserVoice.getConfig() != null) {
			primary_color = UserVoice.getConfig().getActionBarColor();
		}else{
			try {
				ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				int color = activityInfo.metaData.getInt("primary_color");
				primary_color = getResources().getColor(color);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        // Same theme rule as the portal screen, but driven by the resolved color, so meta-data can
        // choose the theme without a config.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
        	if(!Utils.isSimilarToWhite(primary_color)){
                setTheme(R.style.uf_UserVoiceSDKTheme);            
            }else{
                // Use light theme in low version
            	setTheme(R.style.uf_UserVoiceSDKTheme_Light);
            }
        }else{
            // Use light theme in high version
    		setTheme(R.style.uf_UserVoiceSDKTheme_Light);
    	}
        
        // Set before super.onCreate, together with the theme.
        Utils.setupWindowTranslucentStatus(this);
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uv_activity_uservoice);
        
        setupActionbarBackground(primary_color);
        
        Intent intent = getIntent();
        mBackendId = UserVoice.BackendId.ZENUI;
		try {
			// If the extra was sent as a String, the cast throws ClassCastException. The string is
			// then mapped: "0", "1" and "2" pick the three backend constants in switch order. Any
			// other string keeps the default.
			UserVoice.BackendId backendId = (UserVoice.BackendId) intent.getSerializableExtra("backend_id");
			if (backendId != null) {
				mBackendId = backendId;
			}
		} catch (ClassCastException e) {
			String backend_id = intent.getStringExtra("backend_id");
			LogUtils.d(TAG, "Backend id", backend_id);
			if ("0".equals(backend_id)) {
				mBackendId = UserVoice.BackendId.ZENUI;
			} else if ("1".equals(backend_id)) {
				mBackendId = UserVoice.BackendId.ZENCARE;
			} else if ("2".equals(backend_id)) {
				mBackendId = UserVoice.BackendId.EKM;
			}
		}
        
        mArticleId = intent.getStringExtra("article_id");
        mArticleType = UserVoice.ArticleType.NEWS;
        try {
			// Same two-form handling as the backend id. In the string form "faq" or "news" match
			// in any case.
			mArticleType =  (UserVoice.ArticleType) intent.getSerializableExtra("article_type");
		} catch (ClassCastException e) {
			String articleTypeString = getIntent().getStringExtra("article_type");
	        if ("faq".equalsIgnoreCase(articleTypeString)) {
	        	mArticleType = UserVoice.ArticleType.FAQ;
			} else if ("news".equalsIgnoreCase(articleTypeString)) {
				mArticleType = UserVoice.ArticleType.NEWS;
			}
		}
        String backToAp = getIntent().getStringExtra(KEY_BACK_TO_AP);
        // Only a string that equals "true", ignoring case, enables relaunch; a missing extra gives
        // false.
        mBackToAP = backToAp == null ? false : Boolean.parseBoolean(backToAp);
        if (savedInstanceState != null) {
        	// Restoring the article saved in onSaveInstanceState lets loadArticle show it without
        	// a new fetch.
        	mArticle = savedInstanceState.getParcelable(Article.class.getName());
		}
        mArticleService = new ArticleService(this);
        // Called after mArticleType is resolved because the title depends on it.
        setupActionBar();
        loadArticle();
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(Article.class.getName(), mArticle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActive = true;
        // An article that arrived while stopped is shown now.
        if (mArticle != null && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            startFragment();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActive = false;
    }
    
    @Override
    public void onBackPressed() {
    	// super finishes the activity first. With the flag set, the host app's launch activity is
    	// started in a new task, and nothing starts if the package has no launch intent.
    	super.onBackPressed();
    	if (mBackToAP) {
    		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
                    getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
		}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		case android.R.id.home:
			// The Up arrow behaves exactly as back, including the relaunch.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
	    }
    }

    private void setupActionBar() {
        if (getActionBar() != null) {
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        	if (mArticleType == UserVoice.ArticleType.NEWS) {
            	getActionBar().setTitle(R.string.uf_sdk_news);
    		}else{
    			getActionBar().setTitle(R.string.uf_sdk_faq);
    		}
        }
    }
    
    public void setupActionbarBackground(int color) {
        View view = findViewById(R.id.background);
        // The background view under the status bar is painted only when the platform defines the
        // translucent status attribute (a nonzero id). A near-white color is painted black.
        if(this.getResources().getIdentifier("windowTranslucentStatus", "attr", "android")!=0){
        	if(Utils.isSimilarToWhite(color)){
    			view.setBackgroundColor(Color.BLACK);
    		}else{
    			view.setBackgroundColor(color);
    		}
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        } else {
        	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }
    
    private void loadArticle() {
    	// A fetch starts only without a restored article.
    	if (mArticle ==null) {
			switch (mBackendId) {
			case ZENUI:
				loadUVArticle(true);
				break;
			case ZENCARE:
				loadUVArticle(false);
				break;
			case EKM:
				loadEKMArticle();
				break;
			default:
				break;
			}
		}else{
			startFragment();
		}
	}
    
    private void loadUVArticle(final boolean isZenUI){
    	Callback<Article> articleCallback = new Callback<Article>() {
    		@Override
    		public void success(Article article, Response response) {
    			mArticle = article;
    			// Prefixes the topic before startFragment, so analytics and the read mark use the
    			// prefixed name.
    			updateTopicName(article,isZenUI);
    			// The result may arrive after onStop or while finishing. The fragment commit is
    			// skipped then, because committing after state is saved throws
    			// IllegalStateException; onStart shows it on return.
    			if (mActive && !isFinishing()) {
    				startFragment();
    			}
    		}

    		@Override
    		public void failure(RetrofitError error) {
    			CommonUtils.showShortToast(SingleArticleActivity.this, R.string.uf_sdk_connection_error_msg);
    		}
    	};
    	if(isZenUI){
    		mArticleService.getUVZenUIArticle(mArticleId, articleCallback);
    	}else{
    		mArticleService.getUVZenCareArticle(mArticleId, articleCallback);
    	}
    }
    
    private void loadEKMArticle(){
    	// get EKM article and report article read
		EKMApiCallback<Article> callback = new EKMApiCallback<Article>() {

			@Override
			public void onSuccess(Article data) {
				mArticle = data;
				if (mActive && !isFinishing()) {
    				startFragment();
    			}
			}

			@Override
			public void onFail(EKMApiCallback<Article>.Response response) {
				// A cached article may already be shown.
				if (mArticle == null) {
					CommonUtils.showShortToast(SingleArticleActivity.this, R.string.uf_sdk_connection_error_msg);
				}
			}
		};
		
		mArticleService.getArticleAndReportRead(mArticleId, "2,3,4,5,7,9,10,17", null, callback);
    }
    
    /**
     * Callers reach this only with mArticle set. Without a topic, no analytics event or read mark
     * is recorded.
     */
    private void startFragment(){
    	if (mArticle.getTopic() != null) {
    		GAManager.FAQ.Read(this, mArticle.getTopic().getName(), mArticleId);
    		UserVoice.markArticleRead(this, mArticle.getTopic().getName(),mArticleId,true);
    	}
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Enter, exit, pop-enter and pop-exit animations, in that order.
        ft.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter,R.anim.activity_close_exit);
        ft.replace(R.id.container, ArticleFragment.getInstance(mArticle,mArticleType),
        		ArticleFragment.class.getName()).commit();
    }
    
    /**
     * Missing topics are created so the prefix always applies. With isZenUI false, topic "Camera"
     * becomes "CSC-Camera", and an empty or null name becomes "CSC-".
     */
    private void updateTopicName(Article article, boolean isZenUI){
		if (article == null){ 
			return;
		}
		Topic topic = article.getTopic();
		if (topic == null) {
			topic = new Topic();
			article.setTopic(topic);
		}
		String oldTopicName = topic.getName();
		if (TextUtils.isEmpty(oldTopicName)) {
			oldTopicName = "";
		}
		String newTopicName;
		if (isZenUI) {
			newTopicName = "ZenUI" + "-" + oldTopicName;
		}else{
			newTopicName = "CSC" + "-" + oldTopicName;
		}
		topic.setName(newTopicName);
	}
}
