/*
 * Loads articles for one app catalog and language page by page, keeping the merged result in a
 * retained, view-less fragment that outlives activity recreation. Callers get the shared instance
 * from getFragment, register a callback and call requestLoadMore. Each request fetches the next
 * page, stores it by page number, rebuilds the deduplicated list from page 1 up and notifies every
 * registered callback. A change of catalog or language clears all pages and flags, and responses
 * to requests sent before the change are dropped.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.SparseArray;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadArticlesWorkFragment extends Fragment {

    private static final String TAG = LoadArticlesWorkFragment.class.getSimpleName();

	private ArticleService mArticleService;
	private SparseArray<ListArticles> mPageIdArticlesMap = new SparseArray<>();
	private List<Article> mArticleList = new ArrayList<>();
    private List<String> mReadArticleIdList = new ArrayList<>();
	private List<String> mViewedArticleIdList = new ArrayList<>();
	private List<EKMApiCallback<ListArticles>> mEKMCallbackList = new ArrayList<>();

	private int mPageId = 0;
	private String mAppCatalogName;
	private String mLanguage;

	private boolean mIsLoading;
	private boolean mIsEnd;


	public static LoadArticlesWorkFragment getFragment(Activity activity, String appCatalogName){
		FragmentManager fm = activity.getFragmentManager();
		// One instance per activity, found by tag; the branches create it, re-initialize one whose
		// service is unset because it was built by the no-argument constructor, or reset it when
		// the catalog or language changed.
		LoadArticlesWorkFragment workFragment = (LoadArticlesWorkFragment) fm.findFragmentByTag(TAG);
		String suitableLang = ArticleService.assertLanguage(activity, null);
		if (workFragment == null) {
			workFragment = new LoadArticlesWorkFragment(activity, appCatalogName, suitableLang);
			fm.beginTransaction().add(workFragment, TAG).commit();
		} else if (!workFragment.isFragmentAvailable()) {
			workFragment.init(activity, appCatalogName, suitableLang);
		} else if (workFragment.needToReset(appCatalogName, suitableLang)) {
			workFragment.reset(appCatalogName, suitableLang);
		}

		return workFragment;
	}

	/**
	 * Used by the framework to recreate the fragment; it leaves mArticleService null, which
	 * isFragmentAvailable reports.
	 */
	public LoadArticlesWorkFragment() {}

	public LoadArticlesWorkFragment(Activity activity, String appCatalogName, String language) {
		init(activity, appCatalogName, language);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its pages and callbacks, across configuration changes.
		setRetainInstance(true);
	}

	private void init(Activity activity, String appCatalogName, String language) {
		mArticleService = new ArticleService(activity);
		mAppCatalogName = appCatalogName;
		mLanguage = language;
	}

	private boolean isFragmentAvailable() {
		return mArticleService != null;
	}

	/**
	 * A null catalog or language never triggers a reset. Language tags are compared ignoring case,
	 * since the supported list may spell a tag differently once the server has sent it.
	 */
	private boolean needToReset(String appCatalogName, String language) {
		return (appCatalogName != null && !appCatalogName.equals(mAppCatalogName))
				|| (language != null && !language.equalsIgnoreCase(mLanguage));
	}

	private void reset(String appCatalogName, String language) {
		mAppCatalogName = appCatalogName;
		mLanguage = language;

		mPageIdArticlesMap.clear();
		// Callbacks are cleared too, so views must register again after a reset.
		mEKMCallbackList.clear();
		mArticleList.clear();
        mReadArticleIdList.clear();
		mViewedArticleIdList.clear();

		mPageId = 0;
		mIsLoading = false;
		mIsEnd = false;
	}

	public List<Article> getArticleList(){
		return mArticleList;
	}

	public void setRead(Article article){
        mReadArticleIdList.add(article.getId());
    }

    public boolean isRead(Article article){
        return mReadArticleIdList.contains(article.getId());
    }

	public void setViewed(Article article){
		mViewedArticleIdList.add(article.getId());
	}

	public boolean isViewed(Article article){
		return mViewedArticleIdList.contains(article.getId());
	}

	public void requestLoadMore(){
		// Only one page request is in flight at a time; calls made during a load are ignored, not
		// queued.
		if (mIsLoading) {
			return ;
		}
		loadMore();
	}

	public void registerCallback(EKMApiCallback<ListArticles> callback){
		if (mEKMCallbackList.contains(callback)) {
			return;
		}
		mEKMCallbackList.add(callback);
	}

	public void unregisterCallback(EKMApiCallback<ListArticles> callback){
		mEKMCallbackList.remove(callback);
	}

	public boolean isEnd() {
		return mIsEnd;
	}

	private void loadMore(){
		// The page id advances before the request is sent; onFail rolls it back so the same page
		// is retried next time.
		mIsLoading = true;
		++mPageId;
		Map<String,Object> map = new HashMap<>();
		map.put("Page", mPageId);
		map.put("Per_Page", PER_PAGE_SIZE);
		mArticleService.getArticlesList(
				mAppCatalogName, "2,3,4,5,7,9,10,17", mLanguage, 
				map, newLoadMoreCallback(mAppCatalogName, mLanguage, mPageId));
	}

	private EKMApiCallback<ListArticles> newLoadMoreCallback(
			final String appCatalogName, final String language, final int pageId){
		return new EKMApiCallback<ListArticles>(){

			@Override
			public void onSuccess(ListArticles data) {
				// After a reset this response belongs to another catalog or language, so it is
				// dropped; reset has already cleared mIsLoading.
				if (needToReset(appCatalogName, language)) {
					return;
				}

				mPageIdArticlesMap.put(pageId, data);
				// The page is stored even if it is not the latest; only the latest page rebuilds
				// the list and notifies callbacks.
				if (mPageId != pageId) {
					return;
				}
				updateArticleList();
				mIsLoading = false;

				for (EKMApiCallback<ListArticles> callback : mEKMCallbackList) {
					callback.onSuccess(data);
				}
			}

			@Override
			public void onFail(Response response) {
				if (needToReset(appCatalogName, language)) {
					return;
				}

				if (mPageId != pageId) {
					return;
				}
				mIsLoading = false;
				--mPageId;

				for (EKMApiCallback<ListArticles> callback : mEKMCallbackList) {
					callback.onFail(response);
				}
			}
		};
	}

	private void updateArticleList() {
		mArticleList.clear();
		mIsEnd = false;

		ListArticles pageArticles;
		// Walks pages 1 to mPageId and stops at the first missing or short page, setting the end
		// flag and pulling mPageId back to it. Example: page 1 has 20 articles and page 2 has 7,
		// so with distinct ids the list holds 27, mPageId is 2 and mIsEnd is true; had page 2 held
		// 20, the loop would finish with mIsEnd false.
		for (int i=1; i<=mPageId; i++) {
			pageArticles = mPageIdArticlesMap.get(i);
			if (pageArticles == null || pageArticles.getArticles() == null) {
				mPageId = i;
				mIsEnd = true;
				break;
			}
			List<Article> pageArticle = pageArticles.getArticles();
			addUniqueArticles(mArticleList, pageArticle);

			if (pageArticle.size() < PER_PAGE_SIZE) {
				mPageId = i;
				mIsEnd = true;
				break;
			}
		}
	}

	/**
	 * Keeps the first article seen for each id by checking each new one against every kept one, so
	 * the cost grows with the product of the two list sizes.
	 */
	private void addUniqueArticles(List<Article> articles, List<Article> subArticles){
		for (Article article : subArticles) {
			String articleId = article.getId();
			boolean isUnique = true;
			for (Article aArticle : articles) {
				if (aArticle.getId().equals(articleId)){
					isUnique = false;
					break;
				}
			}
			if (isUnique) {
				articles.add(article);
			}
		}
	}

	private static final int PER_PAGE_SIZE = 20;
}
