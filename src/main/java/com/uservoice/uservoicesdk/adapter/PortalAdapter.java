/*
 * Feeds a RecyclerView at most two rows. A forum row shows the suggestion count, and a second row
 * hosts a LinearListView filled by a fresh ArticleAdapter. The setters for forum, articles and
 * counter each trigger a full data change. Clicks on the forum row and on article items both go to
 * the one OnPortalItemClick listener. The listener is read when the click fires, so it may be set
 * after the holders exist.
 */
package com.uservoice.uservoicesdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.ui.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 is the forum row, once a forum is set. The row after it holds the whole article list
 * in one LinearListView.
 */
public class PortalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_FORUM = 0;
    private static final int VIEW_ARTICLE = 1;

    private Forum mForum;
    /**
     * -1 means the count has not arrived yet; the forum row then shows a loading bar instead of
     * the number.
     */
    private int mForumSuggestionCounter;
    private OnPortalItemClick mListener;
    private List<Article> mListArticle;

    public PortalAdapter(){
        mListArticle = new ArrayList<>();
        mForumSuggestionCounter = -1;
    }

    public interface OnPortalItemClick {

        void OnForumItemClick();

        void OnArticleItemClick(Article article, int position);

    }
    public void setForum(Forum forum) {
        mForum = forum;
        notifyDataSetChanged();
    }

    public void setArticleList(List<Article> list) {
        // Kept by reference and handed to each new ArticleAdapter on bind.
        mListArticle = list;
        notifyDataSetChanged();
    }

    public void setForumSuggestionCounter(int counter) {
        mForumSuggestionCounter = counter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The article row is counted whether or not the list is null, so the result is 1 without a
        // forum and 2 with one.
        return ((mForum == null) ? 0 : 1) + (mListArticle == null ? 1 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Without a forum, position 0 is the article row.
        if (position == 0 && mForum != null) {
            return VIEW_FORUM;
        } else {
            return VIEW_ARTICLE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder cast matches because onCreateViewHolder builds holders from the same view
        // type.
        switch (getItemViewType(position)) {
            case VIEW_FORUM:
                onBindForum((ForumViewHolder) holder, position);
                break;
            case VIEW_ARTICLE:
                onBindArticle((ArticleViewHolder) holder, position);
                break;
        }
    }

    private void onBindForum(final ForumViewHolder holder, int position) {
        if (mForumSuggestionCounter != -1) {
            String countText = String.valueOf(mForumSuggestionCounter);
            // Counts above 999 show as "999+", but the plural unit still uses the real count.
            if (mForumSuggestionCounter > 999) {
                countText = "999+";
            }

            holder.suggestionCounter.setText(countText);
            holder.suggestionCounterUnit.setText(holder.suggestionCounterUnit.getResources().getQuantityString(R.plurals.uf_sdk_topics, mForumSuggestionCounter));
            holder.suggestionCounterArea.setVisibility(View.VISIBLE);
            holder.suggestionCounterLoadingbar.setVisibility(View.GONE);
        } else {
            // Loading state: hide the counter area and show the progress bar.
            holder.suggestionCounterArea.setVisibility(View.GONE);
            holder.suggestionCounterLoadingbar.setVisibility(View.VISIBLE);
        }
    }

    private void onBindArticle(ArticleViewHolder holder, int position) {
        // Builds a new ArticleAdapter on every bind, wrapping mListArticle directly, so a rebind
        // after setArticleList shows the new list.
        holder.articleListView.setAdapter(new ArticleAdapter(mListArticle));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown view type, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_FORUM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_portal_forum, parent, false);
                viewHolder = new ForumViewHolder(view);
                break;
            case VIEW_ARTICLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_atricle_list, parent, false);
                viewHolder = new ArticleViewHolder(view);
                break;
        }

        return viewHolder;
    }

    public void setListener(OnPortalItemClick listener) {
        mListener = listener;
    }

    public class ForumViewHolder extends RecyclerView.ViewHolder {
        public TextView suggestionCounter;
        public TextView suggestionCounterUnit;
        public ViewGroup suggestionCounterArea;
        public ProgressBar suggestionCounterLoadingbar;

        public ForumViewHolder(View itemView) {
            super(itemView);
            suggestionCounter = (TextView) itemView.findViewById(R.id.uv_suggestionCounter);
            suggestionCounterUnit = (TextView) itemView.findViewById(R.id.uv_suggestionCounter_unit);
            suggestionCounterArea = (ViewGroup) itemView.findViewById(R.id.uv_suggestionCounter_area);
            // mListener is read when the click fires, not when the holder is built.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnForumItemClick();
                    }
                }
            });
            suggestionCounterLoadingbar = (ProgressBar) itemView.findViewById(R.id.uv_suggestion_counter_loadingbar);
        }
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public LinearListView  articleListView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            articleListView = (LinearListView)itemView.findViewById(R.id.uv_article_listView);
            articleListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                @Override
                public void onItemClick(LinearListView parent, View view, int position, long id) {
                    // Takes the item from whatever adapter the list view holds at click time,
                    // which is the one from the last bind.
                    Adapter articleAdapter = articleListView.getAdapter();
                    if (mListener != null && articleAdapter != null) {
                        mListener.OnArticleItemClick((Article)articleAdapter.getItem(position), position);
                    }
                }
            });

        }
    }
}
