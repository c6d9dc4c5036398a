/*
 * Lists forum suggestions in a list view, with a header row at position 0 that shows the total
 * record count, followed by the suggestions of every loaded page. Pages arrive as ListSuggestions
 * objects through add, which replaces a stored page with the same page number or appends a new
 * one. It then rebuilds the flat data list by sorting the pages by number and concatenating their
 * suggestions. The last page added becomes currentPageInfo, which drives the header count and is
 * exposed through getCurrentPageInfo. Every row position is offset by one to make room for the
 * header.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.PageInfo;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.util.CollectionUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SuggestionAdapter extends BaseAdapter {

    /**
     * Flattened, page-ordered suggestions rebuilt by getSuggestions; row position p maps to data
     * index p - 1.
     */
    private List<Suggestion> data;
    /**
     * One entry per loaded page, re-sorted by page number on every rebuild.
     */
    private List<ListSuggestions> suggestions;
    /**
     * Page info of the most recently added page, which is not necessarily the highest page; null
     * hides the header count.
     */
    private PageInfo currentPageInfo;
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    @SuppressWarnings("unused")
    private int totalPage;

    public SuggestionAdapter(Context context) {
        super();
        this.mContext = context;
        suggestions = new ArrayList<>();
        data = new ArrayList<>();
    }

    public SuggestionAdapter(Context context, List<ListSuggestions> suggestions) {
        super();
        this.mContext = context;
        this.suggestions = suggestions;
        // getSuggestions sorts the passed list in place, so the caller's list order changes too.
        this.data = getSuggestions();
        if (suggestions.size() > 0) {
            // Takes the last entry after the sort, which is the highest page number.
            currentPageInfo = suggestions.get(suggestions.size() - 1).getPageInfo();
        }
    }

    public List<ListSuggestions> getListSuggestions() {
        return this.suggestions;
    }

    /**
     * Synchronized so that concurrent page loads do not interleave the scan and the insert on
     * suggestions.
     */
    public synchronized void add(ListSuggestions listSuggestions) {
        boolean contain = false;
        int size = this.suggestions.size();
        for (int i = 0; i < size; i++) {
            // Page numbers identify pages, so reloading page 2 overwrites the stored page 2
            // instead of adding a second copy.
            if (this.suggestions.get(i).getPageInfo().getPage() == listSuggestions.getPageInfo().getPage()) {
                this.suggestions.set(i, listSuggestions);
                contain = true;
                break;
            }
        }

        if (!contain) {
            this.suggestions.add(listSuggestions);
        }

        this.data = getSuggestions();

        // Set to the added page even when it is an earlier one, for example after reloading page 1
        // while pages 1 to 3 are loaded.
        this.currentPageInfo = listSuggestions.getPageInfo();
        this.notifyDataSetChanged();

    }

    public PageInfo getCurrentPageInfo() {
        return currentPageInfo;
    }

    public void clearCurrentPageInfo() {
        this.currentPageInfo = null;
    }

    /**
     * Leaves currentPageInfo as it is; clearCurrentPageInfo resets that separately.
     */
    public void clear() {
        this.suggestions.clear();
        this.data.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra one is the header row, so an empty adapter still shows the header.
        return data.size() + 1;
    }

    @Override
    public Suggestion getItem(int position) {
        // The header carries no suggestion, so position 0 returns null.
        if (position == 0) {
            return null;
        }
        return data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // For position 0, data.get(-1) throws and the method returns -1; any other out-of-range
        // position does the same.
        long result = -1;
        try {
            result = data.get(position - 1).getId();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because getItemViewType separates header and suggestion rows, a recycled convertView
        // already has the right layout for this position.
        if (convertView == null) {
            if (getItemViewType(position) == TYPE_HEAD) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uf_sdk_forum_head_layout, parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_suggestion, parent, false);
            }
        }

        if (getItemViewType(position) == TYPE_HEAD) {
            TextView count = ViewHolder.get(convertView, R.id.count);
            TextView unit = ViewHolder.get(convertView, R.id.unit);
            TextView tip = ViewHolder.get(convertView, R.id.tip);

            // The count takes the action bar color, except when that color is close to white, in
            // which case the layout's own color stays.
            if (!Utils.isSimilarToWhite(UserVoice.getConfig().getActionBarColor())) {
                count.setTextColor(UserVoice.getConfig().getActionBarColor());
            }

            if (currentPageInfo != null) {
                String countString = String.valueOf(currentPageInfo.getTotal_records());
                // Totals above 999 display as "999+", but the plural unit is still chosen by the
                // real total.
                if (currentPageInfo.getTotal_records() > 999) {
                    countString = "999+";
                }
                count.setText(countString);
                unit.setText(mContext.getResources().getQuantityString(R.plurals.uf_sdk_topics, currentPageInfo.getTotal_records()));
                count.setVisibility(View.VISIBLE);
                unit.setVisibility(View.VISIBLE);
            } else {
                count.setVisibility(View.INVISIBLE);
                unit.setVisibility(View.INVISIBLE);
            }

        } else {
            Suggestion suggestion = getItem(position);
            TextView suggestionTV = ViewHolder.get(convertView, R.id.uv_suggestion_text);
            suggestionTV.setText(suggestion.getText());
            TextView suggestionCreatorTV = ViewHolder.get(convertView, R.id.uv_suggestion_name);
            if (suggestion.getCreater() != null) {
                suggestionCreatorTV.setText(suggestion.getCreater().getName());
            } else {
                // Cleared explicitly so a recycled row does not keep the previous creator's name.
                suggestionCreatorTV.setText(null);
            }
            TextView suggestionTimeTV = ViewHolder.get(convertView, R.id.uv_suggestion_time);
            suggestionTimeTV.setText(DateFormat.getDateInstance().format(suggestion.getCreatedAt()));
            TextView suggestionCommentTV = ViewHolder.get(convertView, R.id.uv_comment_count);
            suggestionCommentTV.setText(Utils.getQuantityString(suggestionCommentTV, R.plurals.uv_comments, suggestion.getCommentsCount()));
            TextView suggestionTitleTV = ViewHolder.get(convertView, R.id.uv_suggestion_title);
            suggestionTitleTV.setText(suggestion.getTitle());
            TextView subscriberCount = ViewHolder.get(convertView, R.id.uv_subscriber_count);
            // The plural format string is chosen by subscriber count and then filled with that
            // same count.
            subscriberCount.setText(String.format(subscriberCount.getContext().getResources().getQuantityString(R.plurals.uf_sdk_number_of_subscribers_format, suggestion.getSubscriberCount()), suggestion.getSubscriberCount()));
            TextView status = ViewHolder.get(convertView, R.id.uv_suggestion_status);
            View statusArea = ViewHolder.get(convertView, R.id.uv_suggestion_status_area);
            View statusColor = ViewHolder.get(convertView, R.id.uv_suggestion_status_color);
            // With no status, the label, the color bar and their area are all hidden; the else
            // branch makes them visible again on recycled rows.
            if (suggestion.getStatus() == null) {
                status.setVisibility(View.GONE);
                statusColor.setVisibility(View.GONE);
                statusArea.setVisibility(View.GONE);
            } else {
                statusArea.setVisibility(View.VISIBLE);
                // One status color tints both the label text and the color bar.
                int color = Color.parseColor(suggestion.getStatus().getHexColor());
                status.setVisibility(View.VISIBLE);
                status.setTextColor(color);
                status.setText(Suggestion.getTranslationStatus(mContext, suggestion.getStatus().getName()).toUpperCase(Locale.getDefault()));
                statusColor.setVisibility(View.VISIBLE);
                statusColor.setBackgroundColor(color);
            }
        }

        return convertView;
    }

    private List<Suggestion> getSuggestions() {
        // Sorts pages ascending by page number, in place on the suggestions field, so later pages
        // follow earlier ones in the list.
        Collections.sort(suggestions, new Comparator<ListSuggestions>() {
            @Override
            public int compare(ListSuggestions l1, ListSuggestions l2) {
                if (l1.getPageInfo().getPage() > l2.getPageInfo().getPage()) {
                    return 1;
                } else if (l1.getPageInfo().getPage() < l2.getPageInfo().getPage()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        List<Suggestion> suggestionList = new ArrayList<>();
        for (ListSuggestions item:this.suggestions) {
            // Passes each page through CollectionUtils.removeDuplicateWithOrder before appending
            // its suggestions in page order.
            suggestionList.addAll(CollectionUtils.removeDuplicateWithOrder(item.getSuggestions()));
        }

        return suggestionList;
    }

}
