/*
 * A page of articles plus paging data from the ListResponseBean base, passed between Android
 * components as a Parcelable whose write and read order is articles first, then page info.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ListArticles extends ListResponseBean implements Parcelable {
    /**
     * Initialised at declaration so the Parcel constructor can read into it and a default instance
     * starts with an empty list.
     */
    private List<Article> articles = new ArrayList<Article>();

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(final List<Article> articles) {
        this.articles = articles;
    }

    /**
     * Parcelable implementation.
     * @see Parcelable
     */
    private ListArticles(final Parcel in) {
        in.readTypedList(articles, Article.CREATOR);
        // Page info is read second because writeToParcel writes it after the article list; the
        // cast restores the type readParcelable loses.
        setPageInfo((PageInfo)in.readParcelable(PageInfo.class.getClassLoader()));
    }

    public ListArticles() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeTypedList(articles);
        parcel.writeParcelable(getPageInfo(), 0);
    }

    public static final Parcelable.Creator<ListArticles> CREATOR = new Parcelable.Creator<ListArticles>() {
        @Override
        public ListArticles createFromParcel(final Parcel parcel) {
            return new ListArticles(parcel);
        }

        @Override
        public ListArticles[] newArray(final int i) {
            return new ListArticles[i];
        }
    };
}
