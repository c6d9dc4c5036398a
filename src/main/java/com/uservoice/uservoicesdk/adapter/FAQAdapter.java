/*
 * Shows knowledge-base articles as rows with a title and a plain-text preview of the HTML answer,
 * and reports row clicks to an OnPortalItemClick listener. setArticles copies the given list into
 * the adapter's own list. Each getView strips the HTML, collapses whitespace and cuts the preview
 * to a length derived from the screen width. That length is computed once and kept in
 * mTextMaxLength.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;

import java.util.ArrayList;
import java.util.List;

public class FAQAdapter extends BaseAdapter {

    public static final int VIEW_TYPE_ARTICLE = 0;
    private List<Article> mArticleList;
    private Context mContext;
    /**
     * -1 means no length limit has been fixed yet; once checkMaxLength sets a value it never
     * changes.
     */
    private int mTextMaxLength = -1;
    private OnPortalItemClick mListener;

    public interface OnPortalItemClick {

        void OnArticleItemClick(Article article, int position);

    }

    public FAQAdapter(Context context) {
        mArticleList = new ArrayList<>();
        mContext = context;
    }

    public void setArticles(List<Article> list) {
        // Copies into the adapter's own list, so later changes to the argument do not reach the
        // rows.
        mArticleList.clear();
        mArticleList.addAll(list);
        notifyDataSetChanged();
    }

    public List<Article> getArticles() {
        return mArticleList;
    }

    public Context getContext() {
        return mContext;
    }

    public int getCount() {
        return mArticleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArticleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * type is ignored; every row uses the same article layout.
     */
    public View createView(View view, ViewGroup parent, int type) {
        View convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.uf_sdk_adapter_article, parent, false);
        } else {
            convertView = view;
        }
        return convertView;
    }

    @Override
    public View getView(final int idx, View view, ViewGroup parent) {
        View convertView = createView(view, parent, getItemViewType(idx));
        TextView articleTitle = ViewHolder.get(convertView, R.id.articleTitle);
        TextView readCount = ViewHolder.get(convertView, R.id.read_count);
        TextView content = ViewHolder.get(convertView, R.id.content);
        View layout = ViewHolder.get(convertView, R.id.layout);
        articleTitle.setText(mArticleList.get(idx).getTitle());
        readCount.setText(mContext.getString(R.string.uf_sdk_article_read_count, mArticleList.get(idx).getUses()));
        // The read count text is filled in, but the view stays hidden.
        readCount.setVisibility(View.GONE);
        String contentText = "";
        String htmlAnswer = mArticleList.get(idx).getAnswerHTML();

        if (htmlAnswer != null) {
            // Newlines become spaces, then each run of whitespace collapses to one space; a null
            // answer leaves an empty preview.
            contentText = contentText + Html.fromHtml(htmlAnswer).toString().replace("\n", " ");
            contentText = contentText.replaceAll("\\s+", " ");
        }
        // Drops the single leading space that the collapse can leave.
        if (contentText.startsWith(" ")) {
            contentText = contentText.substring(1, contentText.length());
        }
        contentText = checkMaxLength(contentText, content.getTextSize(), content.getMaxLines());
        content.setText(contentText);
        // A listener is attached on each bind and captures idx, so a recycled row reports its
        // current position.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnArticleItemClick(mArticleList.get(idx), idx);
                }
            }
        });
        return convertView;
    }

    public void setListener(OnPortalItemClick listener) {
        this.mListener = listener;
    }

    // Truncates the text to roughly what fits in maxLines screen widths; the limit is computed once and cached.
    private String checkMaxLength(String text, float textSize, int maxLines) {

        // Measures the text passed in against the screen width. Example: 300 chars measuring 4200
        // px on a 1000 px screen gives ratio 4, and with maxLines 3 the limit becomes 300*3/4 =
        // 225 chars. If the ratio is below maxLines, the field stays -1 and the next call measures
        // again.
        if (mTextMaxLength == -1) {

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics displayMetrics = new DisplayMetrics();

            wm.getDefaultDisplay().getMetrics(displayMetrics);

            Rect bounds = new Rect();
            Paint textPaint = new Paint();
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            float textWidth = bounds.width();

            // Integer division floors the ratio, e.g. 2500/1000 gives 2.
            int ratio = ((int) Math.ceil(textWidth)) / (displayMetrics.widthPixels);
            if (ratio >= maxLines) {
                mTextMaxLength = (text.length() * maxLines) / ratio;
            }

        }
        // Text already within the cached limit is returned unchanged.
        if (mTextMaxLength != -1 && mTextMaxLength < text.length()) {
            return text.substring(0, mTextMaxLength);

        }  else {
            return text;
        }
    }
}
