/*
 * Feeds a list view with article search results held in a ListArticles, and renders each row as an
 * article title plus a short snippet of the article's HTML answer. refreshArticles swaps in new
 * results and the search term, then triggers a redraw. getView then builds each row and colors
 * every case-insensitive occurrence of the term in both the title and the snippet. The snippet is
 * windowed around the first match so the term tends to be visible.
 */
package com.uservoice.uservoicesdk.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.util.LogUtils;

public class SearchAdapter extends BaseAdapter{

    private static final String TAG = SearchAdapter.class.getSimpleName();

    private static final int ARTICLE_TYPE = 0;
    /**
     * Search term to highlight; a null or empty value turns highlighting off.
     */
    private String mHighLightString;
    /**
     * Never null, because every assignment uses either a non-null argument or a fresh empty list,
     * so getCount can dereference it directly.
     */
    private ListArticles mArticles;

    public SearchAdapter() {
        super();
        mArticles = new ListArticles();
    }

    /**
     * A null result list is replaced by an empty one, so the list shows no rows rather than
     * failing.
     */
    public void refreshArticles(ListArticles articles, String highLightStr) {
        mHighLightString = highLightStr;
        if (articles != null) {
            mArticles = articles;
        } else {
            mArticles = new ListArticles();
        }
        notifyDataSetChanged();
    }

    public ListArticles getListArticles() {
        return mArticles;
    }

    public void clear() {
        mArticles = new ListArticles();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArticles.getArticles().size();
    }

    @Override
    public Object getItem(int position) {
        return mArticles.getArticles().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the article id when it parses as an int; a null or non-numeric id falls back to the
        // row position.
        try {
            return Integer.parseInt(mArticles.getArticles().get(position).getId());
        } catch (Exception e) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getArticleView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ARTICLE_TYPE;
    }

    /**
     * Reuses convertView when the list recycles one and inflates the row layout only when none is
     * given.
     */
    public View getArticleView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_instant_answer_item, parent, false);
        }

        TextView titleTV = ViewHolder.get(convertView, R.id.uv_title);
        TextView contentTV = ViewHolder.get(convertView, R.id.uv_article_content);
        ImageView icon = ViewHolder.get(convertView, R.id.uv_icon);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.zenfone_care_search_result);

        final Article article = (Article) getItem(position);
        final String title = article.getTitle();
        if (mHighLightString !=null && mHighLightString.length() > 0 && title != null) {
            String highLightStr = mHighLightString.toLowerCase();
            String parseTitle = title.toLowerCase()        ;
            SpannableString titleTxt;
            // Matching runs on lower-cased copies, but the spans go on the original title, so the
            // displayed text keeps its case.
            int i = parseTitle.indexOf(highLightStr);
            if (i >= 0) {
                titleTxt = new SpannableString(title);
                while (i >= 0) {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#07b0f1"));
                    titleTxt.setSpan(fcs, i, i + highLightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Searching from i + 1 also finds overlapping matches; for the term "aa" in
                    // "aaaa", spans start at 0, 1 and 2.
                    i = parseTitle.indexOf(highLightStr, i + 1);
                }
            } else {
                titleTxt = new SpannableString(title);
            }
            titleTV.setText(titleTxt);
        } else {
            titleTV.setText(title);
        }

        contentTV.setVisibility(View.VISIBLE);
        try {
            Spanned article_content =Html.fromHtml(article.getAnswer()) ;
            String content = article_content.toString();
            // Tabs and line breaks become spaces so the snippet reads as one line.
            content = content.replaceAll("[\\t\\n\\r]"," ");
            // Drops an object replacement character surrounded by whitespace, the placeholder
            // Html.fromHtml leaves for images.
            content = content.replaceAll("\\s+\uFFFC\\s+","");
            StringBuilder articleContent = new StringBuilder(content);

            int start = 0;
            int highLightIndex = 0;
            final int defaultLength = 72;
            boolean appendDot = false;
            if(this.mHighLightString != null) {
                // indexOf returns -1 when the term is not found, which leaves start at 0.
                highLightIndex = articleContent.indexOf(this.mHighLightString);
            }
            int charAdvance = 10;

            // show some text before the match when it is far from the beginning
            if(highLightIndex > 16) {
                // Example: a match at index 40 gives start 30, so ten characters of context
                // precede it; a match at index 16 or earlier keeps start at 0.
                start = highLightIndex - charAdvance;
            }

            int end;
            // Caps the snippet at 72 characters from start; with start 30 and 200 characters of
            // content, end is 102 and "..." is appended, while shorter content is shown to its end
            // with no dots.
            if (articleContent.length() > start + defaultLength) {
                end = start + defaultLength;
                appendDot = true;
            }
            else {
                end = articleContent.length();
            }
            StringBuilder builder = new StringBuilder(articleContent.substring(start, end));

            if (appendDot) {
                builder.append("...");
            }
            // Highlighting runs again on the cut snippet, so the span offsets index into the
            // trimmed text, appended dots included.
            if(this.mHighLightString != null && this.mHighLightString.length() > 0) {
                //set highlight color
                content = builder.toString();
                SpannableString contentTxt = new SpannableString(builder);
                String highLightStr = mHighLightString.toLowerCase();
                int index = content.toLowerCase().indexOf(highLightStr);
                while (index >= 0) {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#07b0f1"));
                    contentTxt.setSpan(fcs, index, index + highLightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = content.toLowerCase().indexOf(highLightStr, index + 1);
                }
                contentTV.setText(contentTxt);
            }else{
                contentTV.setText(builder.toString());
            }

        } catch (Exception e) {
            // Any exception while extracting the content hides the content line instead of failing
            // the whole row.
            LogUtils.w(TAG, "Cannot extract content.", e);
            contentTV.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only redraws the list from the data already held.
     */
    public void show() {
        notifyDataSetChanged();
    }

}
