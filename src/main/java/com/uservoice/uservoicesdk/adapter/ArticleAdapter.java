/*
 * Supplies one list row per Article, showing only its title from the uv_adapter_article layout.
 * The list is held by reference, refresh swaps in a new one and notifies the view, and getItemId
 * turns the article's id string into a row id.
 */
package com.uservoice.uservoicesdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear on the next
     * redraw.
     */
    private List<Article> mArticles;
    public ArticleAdapter() {
        this(new ArrayList<Article>());
    }

    public ArticleAdapter(List<Article> articles) {
        mArticles = articles;
    }

    public void refresh(List<Article> articles) {
        mArticles = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    public List<Article> getArticleList()
    {
        return  mArticles;
    }

    @Override
    public Article getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A numeric id becomes the row id, e.g. "42" gives 42; any exception, such as from an id
        // that is not a number, falls back to the position.
        try {
            return Integer.parseInt(mArticles.get(position).getId());
        } catch (Exception e) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when the list offers no recycled one.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.uv_adapter_article, parent, false);
        }
        TextView articleTitle = ViewHolder.get(view, R.id.articleTitle);
        articleTitle.setText(getItem(position).getTitle());
        return view;
    }
}
