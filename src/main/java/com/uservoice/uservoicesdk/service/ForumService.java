package com.uservoice.uservoicesdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.api.ForumApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.UserApi;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fields are built lazily; once a login succeeds, forumApi is replaced by a token-bearing instance
 * and reused for later forum calls, until a web login is tried again.
 */
public class ForumService extends BaseService {
	private ForumApi forumApi;
	private ForumApi cacheForumApi;
	private UserApi userApi;

	public ForumService(Context context) {
		super(context);
	}

	/**
	 * The callback runs exactly once on every path, including login failures, so callers always
	 * proceed, possibly without a token. A null name is stored and looked up as "".
	 */
	public void login(final String email, String name, final Runnable callback) {
		final String final_name = name != null ? name : "";
		final Token token = UserAccountUtils.getCacheToken(getContext(), email, final_name);
		if (token != null) {
			LoginSuccess(email, final_name, token);
			callback.run();
		} else if (!TextUtils.isEmpty(email)) {
			UserAccountUtils.saveEmailAndName(getContext(), email, final_name);
			LoginFromWeb(email, final_name, callback);
		} else {
			// No cached token and no email, so the callback runs without changing forumApi.
			callback.run();// Anonymous login
		}
	}

	/**
	 * Login with email & name directly.
	 * 
	 * @param callback
	 *            the callback
	 */
	private void LoginFromWeb(final String email, final String name, final Runnable callback) {
		// Two steps: get a request token, then exchange its OAuth token for an access token. A
		// failure at either step still runs the callback, without an earlier user's token.
		forumApi = null;
		final Callback<Token> oauthTokenCallback = new Callback<Token>() {
			public void failure(RetrofitError error) {
				callback.run();
			}

			@Override
			public void success(final Token requestToken, Response response) {
				getUserApiService().findOrCreateUser(email, name, requestToken.getOauthToken(),
						new Callback<Token>() {
							@Override
							public void success(Token accessToken, Response response) {
								LoginSuccess(email, name, accessToken);
								callback.run();
							}

							@Override
							public void failure(RetrofitError error) {
								callback.run();
							}
						});
			}
		};
		getUserApiService().getRequestToken(oauthTokenCallback);
	}

	/**
	 * Login with the email & name saved in the local cache if possible.
	 * 
	 * @param callback
	 *            the callback
	 */
	private void LoginFromCache(final Runnable callback) {
		login(UserAccountUtils.getEMail(getContext()), UserAccountUtils.getName(getContext()), callback);
	}

	private void LoginSuccess(String email, String name, Token token) {
		UserAccountUtils.saveToken(getContext(), email, name, token);
		// The token-bearing instance replaces any earlier forumApi, which getForumApiService then
		// keeps reusing.
		forumApi = ServiceGenerator.createService(getContext(), false, ForumApi.class, token);
	}

	public void getForum(int id, Callback<Forum> callback) {
		getForumApiService().getForum(id, callback);
	}

	/**
	 * Get forum suggestion counter, assuming {@code sort} is undefined and
	 * {@code per_page} equals 1.
	 * 
	 * @param id
	 *            the forum Id
	 * @param callback
	 *            the callback
	 */
	public void getForumSuggestionCounter(int id, final Callback<Integer> callback) {
		Callback<ListSuggestions> countCallback = new Callback<ListSuggestions>() {
			@Override
			public void success(ListSuggestions suggests, Response response) {
				int count = suggests.getPageInfo().getTotal_records();
				callback.success(count, response);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(error);
			}
		};
		// Page 1 with one item per page is enough, because only the total record count from the
		// page info is read.
		getForumApiService().getForumSuggestions(1, 1, null, null, id, countCallback);
	}

	/**
	 * Get forum suggestions
	 */
	public void getForumSuggestions(final int page, final int per_page, final String sort, final String filter, final int id,
			final Callback<ListSuggestions> callback) {
		// Logs in from the cached email and name first, so the request carries a token whenever
		// one can be obtained.
		LoginFromCache(new Runnable() {
			@Override
			public void run() {
				getForumApiService().getForumSuggestions(page, per_page, sort, filter, id, callback);
			}
		});
	}

	/**
	 * Get forum suggestions
	 */
	public void getForumSuggestions(int page, int per_page, String sort, int id, Callback<ListSuggestions> callback) {
		getForumSuggestions(page, per_page, sort, null, id, callback);
	}
	
	/**
	 * Create forum suggestion
	 */
	public void createSuggestion(String email, String name,  final int fourmId,
			 final Topic.Category category,  final String title,  final String text, final Callback<JsonElement> callback) {
		login(email, name, new Runnable() {
			@Override
			public void run() {
				// Category is optional; a null category picks the overload without a category id.
				if (category != null) {
					getForumApiService().newSuggestion(fourmId, category.getId(), title, text, callback);
				} else {
					getForumApiService().newSuggestion(fourmId, title, text, callback);
				}
			}
		});
	}
	
	public void getSuggestionComments(int page, int forumId, int suggestionId,  Callback<ListComments> callback) {
		getSuggestionComments(page, null, null, forumId, suggestionId, callback);
	}
	
	public void getSuggestionComments(int page, int per_page, int forumId, int suggestionId, Callback<ListComments> callback) {
		getSuggestionComments(page, per_page, null, forumId, suggestionId, callback);
	}
	
	/**
	 * per_page is an Integer so the shorter overload can pass null, which leaves it out of the
	 * query. No login is done here.
	 */
	public void getSuggestionComments(int page,  final Integer per_page, final String sort, final int forumId, final int suggestionId, final Callback<ListComments> callback) {
		 getForumApiService().getComment(page, per_page, sort, forumId, suggestionId, callback);
	}

	
	public void createComment(String email, String name, final int forumId, final int suggestionId, final String commentText, final Callback<Comment> callback) {
		login(email, name, new Runnable() {
			@Override
			public void run() {
				getForumApiService().createComment(forumId, suggestionId, commentText, new Callback<JsonElement>() {
					@Override
					public void failure(RetrofitError error) {
						callback.failure(error);
					}

					@Override
					public void success(JsonElement element, Response response) {
						// The created comment is nested under the "comment" key of the response
						// object.
						JsonElement commentElement = element.getAsJsonObject().get("comment");

						// The offset is parsed, e.g. "2015/03/02 14:05:00 +0000" is read as UTC.
						Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss Z").create();
						Comment comment = gson.fromJson(commentElement, Comment.class);
						callback.success(comment, response);
					}						
				});
			}
		});
	}
	
	public void subscribeSuggestion(String email, String name, final int forumId, final int suggestionId, final boolean subscribe, final Callback<JsonElement> callback) {
		login(email, name, new Runnable() {
			@Override
			public void run() {
				getForumApiService().subscribeSuggestion(forumId, suggestionId, subscribe, callback);
			}
		});
	}
	
	/**
	 * Fire-and-forget unsubscribe: the outcome is ignored either way.
	 */
	public void CancelSubscribeSuggestion(String email, String name, final int forumId, final int suggestionId) {
		login(email, name, new Runnable() {
			@Override
			public void run() {
				getForumApiService().subscribeSuggestion(forumId, suggestionId, false, new Callback<JsonElement>() {
					@Override
					public void success(JsonElement element, Response response) {
						// do nothing
					}

					@Override
					public void failure(RetrofitError error) {
						// do nothing
					}

				});
			}
		});
	}
	
	/**
	 * Lazy creation only happens when no login has set forumApi yet, so a token-bearing instance
	 * is never overwritten here.
	 */
	private ForumApi getForumApiService() {
		if (this.forumApi == null) {
			this.forumApi = ServiceGenerator.createService(getContext(), false, ForumApi.class, this.getErrorHandler());
		}
		return forumApi;
	}

	private UserApi getUserApiService() {
		if (this.userApi == null) {
			this.userApi = ServiceGenerator.createService(getContext(), false, UserApi.class, this.getErrorHandler());
		}
		return userApi;
	}
}
