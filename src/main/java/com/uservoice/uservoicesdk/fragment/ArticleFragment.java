/*
 * Shows one article handed over in the fragment's arguments and, unless the article is news or
 * already read, offers yes and no buttons that rate it. getInstance packs the article and its type
 * into the arguments. The base class then calls init, which unpacks them, then setupView, which
 * fills the title and content and decides whether the prompt shows, then setupEvent, which wires
 * the buttons. An optional ReadListener from the host is shared state: it decides whether the
 * prompt appears and is told when the user rates.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * One article: its title and content, and for FAQ articles a "was this helpful?" prompt that
 * rates the article.
 */
public class ArticleFragment extends UserVoiceBaseFragment {

    /**
     * Bundle key for the article type; the article itself is stored under the Article class name.
     */
    private static final String ARTICLE_TYPE = "article_type";

    private Article mArticle;
    private UserVoice.ArticleType mArticleType;
    /**
     * Optional; when absent, the prompt shows for every non-news article and ratings mark nothing
     * as read.
     */
    private ReadListener mReadListener;
    private View mHelpfulSection;

    public interface ReadListener {
        void setRead();

        boolean isRead();
    }

    /**
     * Always passes FAQ, so articles opened this way, including through startArticleFragment, show
     * the prompt unless already read.
     */
    public static ArticleFragment getInstance(Article article) {
        return getInstance(article, UserVoice.ArticleType.FAQ);
    }

    /**
     * A null type counts as FAQ, as the single-article screen's title does.
     */
    public static ArticleFragment getInstance(Article article, UserVoice.ArticleType articleType) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(Article.class.getName(), article);
        arguments.putSerializable(ARTICLE_TYPE, articleType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Added to the back stack, so Back returns to the previous screen.
     */
    public static void startArticleFragment(FragmentActivity activity, int containerId, Article article) {
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                        R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(containerId, getInstance(article), ArticleFragment.class.getName())
                .addToBackStack(ArticleFragment.class.getName())
                .commit();
    }

    /**
     * Call before the view is created: setupView reads the listener only once, so a later call
     * cannot hide the prompt for an already-read article.
     */
    public void setReadListener(ReadListener readListener) {
        mReadListener = readListener;
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article;
    }

    @Override
    protected void init() {
        // init runs inside onCreateView, so the fields are read again from the arguments each time
        // the view is rebuilt.
        mArticle = getArguments().getParcelable(Article.class.getName());
        mArticleType = (UserVoice.ArticleType) getArguments().getSerializable(ARTICLE_TYPE);
    }

    @Override
    protected void setupView(View contentView) {
        TextView title = findViewById(R.id.uv_title);
        title.setText(mArticle.getTitle());
        TextView content = findViewById(R.id.uv_article_content);
        // A null answer shows as empty text instead of being passed to Html.fromHtml.
        content.setText(mArticle.getAnswerHTML() == null ? "" : Html.fromHtml(mArticle.getAnswerHTML()));
        mHelpfulSection = findViewById(R.id.uv_helpful_section);
        boolean isRead = mReadListener != null && mReadListener.isRead();
        // Example: an FAQ article with no listener shows the prompt; an FAQ article whose listener
        // reports isRead true, or any NEWS article, hides it.
        mHelpfulSection.setVisibility(mArticleType == UserVoice.ArticleType.NEWS || isRead ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setupAdapter() {
    }

    @Override
    protected void setupEvent() {
        findViewById(R.id.uv_helpful_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes sends score 1; the no button sends score 0.
                rate(1);
            }
        });
        findViewById(R.id.uv_helpful_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate(0);
            }
        });
    }

    /**
     * The request result is only logged, and the read mark and hiding happen at once, before the
     * server answers, so a failed rating still hides the prompt and counts as read.
     */
    private void rate(int score) {
        new ArticleService(getActivity()).rateArticle(mArticle.getId(), mArticle.getLanguageCode(), score,
                new EKMApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        LogUtils.d(TAG, "Rated article", mArticle.getId(), result);
                    }

                    @Override
                    public void onFail(Response response) {
                        LogUtils.w(TAG, "Failed to rate article", response.getResponseMessage());
                    }
                });
        if (mReadListener != null) {
            mReadListener.setRead();
        }
        mHelpfulSection.setVisibility(View.GONE);
    }

    @Override
    protected boolean enableEventBus() {
        // This screen handles no Intent events, so the base class never registers it on the
        // EventBus.
        return false;
    }
}
