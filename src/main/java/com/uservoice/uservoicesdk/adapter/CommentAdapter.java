/*
 * Builds a suggestion detail list. Row 0 is the suggestion itself, an admin response row follows
 * when the suggestion has one, and the comments fill the rest. Comment pages arrive as
 * ListComments through addListComments. Each call re-sorts every page received so far by page
 * number, then flattens them and removes duplicates into mCommentData, which backs the comment
 * rows. getCount, getItem and getItemViewType all apply the same offset of one or two rows, so
 * they must change together, and getView sends each type to one of three row builders.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.Response;
import com.uservoice.uservoicesdk.bean.Status;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.util.CollectionUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {

    /**
     * View type ids; each must stay below the 3 returned by getViewTypeCount.
     */
    private static final int SUGGESTION_TYPE = 0;
    private static final int COMMENT_TYPE = 1;
    private static final int RESPONESE_TYPE = 2;

    /**
     * Every page received since the last clear; mCommentData is rebuilt from these.
     */
    private List<ListComments> mListComments;
    /**
     * Flattened, de-duplicated comments that the comment rows read by index.
     */
    private List<Comment> mCommentData;
    private Suggestion mSuggestion;
    private Context mContext;
    public CommentAdapter(Context context, Suggestion suggestion) {
        mSuggestion = suggestion;
        mListComments = new ArrayList<>();
        mCommentData = new ArrayList<>();
        mContext =  context;
    }

    /**
     * The given list is used directly as the shown comments. The first addListComments replaces it
     * with comments built from pages only, and clear empties it in place.
     */
    public CommentAdapter(Context context, Suggestion suggestion, List<Comment> list) {
        mSuggestion = suggestion;
        mListComments = new ArrayList<>();
        mCommentData = list;
        mContext =  context;
    }

    public void addListComments(ListComments listComments)
    {
        mListComments.add(listComments);
        // The list is rebuilt from all pages, so a page that arrives out of order still lands in
        // sequence.
        mCommentData = getComments();
        notifyDataSetChanged();
    }

    public List<Comment> getListComments(){
        return mCommentData;
    }

    public void addNewComment(Suggestion suggestion, Comment comment)
    {
        mSuggestion = suggestion;
        // Puts the new comment at the top. It lives only in mCommentData, so the next
        // addListComments rebuilds from pages and drops it unless a page also holds it.
        mCommentData.add(0, comment);
        notifyDataSetChanged();
    }

    public Suggestion getSuggestion() {
        return mSuggestion;
    }

    public void clear() {
        mListComments.clear();
        mCommentData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is the suggestion row plus an optional response row plus the comments; e.g. 3
        // comments with a response gives 5 rows. mSuggestion must not be null.
        int response = (mSuggestion.getResponse() == null) ? 0 : 1;
        return mCommentData.size() + 1 + response;
    }

    @Override
    public Object getItem(int position) {
        // Comment rows are offset past the suggestion row and the optional response row. With a
        // response, position 1 is the response and position 2 maps to comment 0.
        int response = (mSuggestion.getResponse() == null)? 0: 1;
        switch (position) {
            case 0:
                return mSuggestion;
            case 1:
                // Without a response, case 1 falls through to default and returns comment 0.
                if (response == 1)
                    return mSuggestion.getResponse();
            default:
               return mCommentData.get(position - 1 - response);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The default branch returns null, which never happens because getItemViewType only yields
        // 0, 1 or 2.
        switch(getItemViewType(position)) {
            case SUGGESTION_TYPE:
                return getSuggestionView(position, convertView, parent);
            case COMMENT_TYPE:
                return getCommentView(position, convertView, parent);
            case RESPONESE_TYPE:
                return getResponseView(position, convertView, parent);
            default:
                return null;
        }
    }

    private View getSuggestionView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.uv_adapter_suggestion_detail, parent, false);
        }
        // Binds from mSuggestion, not the position, since only row 0 uses this layout.
        Suggestion suggestion = mSuggestion;
        TextView content = ViewHolder.get(view, R.id.uv_suggestion_text);
        content.setText(suggestion.getText());
        TextView userTxt = ViewHolder.get(view, R.id.uv_suggestion_name);
        // With no creator, the name text keeps whatever the view already held.
        if (suggestion.getCreater() != null) {
            userTxt.setText(suggestion.getCreater().getName());
        }
        TextView dateTxt = ViewHolder.get(view, R.id.uv_suggestion_time);
        dateTxt.setText(DateFormat.getDateInstance().format(suggestion.getCreatedAt()));
        TextView commentTxt = ViewHolder.get(view, R.id.uv_comment_count);
        commentTxt.setText(Utils.getQuantityString(commentTxt, R.plurals.uv_comments, suggestion.getCommentsCount()));
        TextView titleTxt = ViewHolder.get(view, R.id.uv_suggestion_title);
        titleTxt.setText(suggestion.getTitle());
        TextView subscriberCount = ViewHolder.get(view, R.id.uv_subscriber_count);
        // Picks the plural form for the subscriber count, then formats the count into it.
        subscriberCount.setText(String.format(subscriberCount.getContext().getResources().
                getQuantityString(R.plurals.uf_sdk_number_of_subscribers_format, suggestion.getSubscriberCount()), suggestion.getSubscriberCount()));
        TextView statusTxt = ViewHolder.get(view, R.id.uv_suggestion_status);
        View statusArea = ViewHolder.get(view, R.id.uv_suggestion_status_area);
        View statusColorView = ViewHolder.get(view, R.id.uv_suggestion_status_color);
        // With no status the whole status area is hidden. Otherwise the status hex color tints
        // both the label and the color swatch.
        if (suggestion.getStatus() == null) {
            statusTxt.setVisibility(View.GONE);
            statusColorView.setVisibility(View.GONE);
            statusArea.setVisibility(View.GONE);
        } else {
            statusArea.setVisibility(View.VISIBLE);
            int color = Color.parseColor(suggestion.getStatus().getHexColor());
            statusTxt.setVisibility(View.VISIBLE);
            statusTxt.setTextColor(color);
            // The status name goes through Suggestion.getTranslationStatus and is shown
            // upper-cased in the default locale.
            statusTxt.setText(Suggestion.getTranslationStatus(mContext, suggestion.getStatus().getName()).toUpperCase(Locale.getDefault()));
            statusColorView.setVisibility(View.VISIBLE);
            statusColorView.setBackgroundColor(color);
        }
        return view;
    }

    private View getResponseView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.uv_adapter_suggestion_response, parent, false);
        }
        // Reached only for row 1 when a response exists, so res is non-null here.
        Response res = mSuggestion.getResponse();
        TextView response_status = ViewHolder.get(view, R.id.uv_response_status);
        TextView name = ViewHolder.get(view, R.id.uv_name);
        TextView date = ViewHolder.get(view, R.id.uv_date);
        TextView text = ViewHolder.get(view, R.id.uv_text);
        ImageView avatar = ViewHolder.get(view, R.id.uv_avatar);
        name.setText(res.getCreater().getName());
        date.setText(DateFormat.getDateInstance().format(res.getCreatedAt()));
        text.setText(res.getText());
        Status status = mSuggestion.getStatus();
        // The response heading uses the suggestion's status. The formatted label is set only when
        // the name is non-empty. A color that fails to parse is ignored, so the view keeps its
        // previous color.
        if (status != null) {
            if (!TextUtils.isEmpty(status.getName())) {
                String statusFormat = parent.getContext().getString(R.string.uv_admin_response_format);
                response_status.setText(String.format(statusFormat, Suggestion.getTranslationStatus(mContext, status.getName()).toUpperCase(Locale.getDefault())));
            }
            try {
                response_status.setTextColor(Color.parseColor(status.getHexColor()));
            }
            catch (IllegalArgumentException e) {
            }
        }
        final String avatarUrl = res.getCreater().getAvatarUrl();
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
        }
        return view;
    }

    private View getCommentView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.uv_adapter_comment, parent, false);
        }
        // getItem applies the response offset, so the cast to Comment holds for every comment row.
        Comment comment = (Comment) getItem(position);
        TextView name = ViewHolder.get(view, R.id.uv_name);
        TextView date = ViewHolder.get(view, R.id.uv_date);
        TextView text = ViewHolder.get(view, R.id.uv_text);
        ImageView avatar = ViewHolder.get(view, R.id.uv_avatar);
        name.setText(comment.getCreater().getName());
        date.setText(DateFormat.getDateInstance().format(comment.getCreatedAt()));
        text.setText(comment.getText());
        final String avatarUrl = comment.getCreater().getAvatarUrl();
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItem: position 1 is the response only when one exists; otherwise it falls
        // through to a comment.
        switch (position) {
            case 0:
                return SUGGESTION_TYPE;
            case 1:
                if (mSuggestion.getResponse() != null)
                    return RESPONESE_TYPE;
            default:
                return COMMENT_TYPE;
        }
    }

    /**
     * Sorts mListComments in place by page number and concatenates each page's comments in that
     * order. The result then goes to CollectionUtils.removeDuplicateWithOrder. E.g. pages received
     * as 2 then 1 are read as 1 then 2.
     */
    private List<Comment> getComments()
    {
        //sort by pageID
        Collections.sort(mListComments, new Comparator<ListComments>() {
            @Override
            public int compare(ListComments first, ListComments second) {
                if (first.getPageInfo().getPage() > second.getPageInfo().getPage()) {
                    return 1;
                }else if (first.getPageInfo().getPage() < second.getPageInfo().getPage()) {
                    return -1;
                }
                return 0;
            }
        });
        List<Comment> comments = new ArrayList<>();
        for (ListComments item : mListComments) {
            comments.addAll(item.getComments());
        }
        return CollectionUtils.removeDuplicateWithOrder(comments);
    }
}
