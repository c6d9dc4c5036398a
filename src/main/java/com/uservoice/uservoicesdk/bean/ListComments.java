/*
 * Holds one page of comments, with the page info it inherits from ListResponseBean. As a
 * Parcelable it writes the typed comment list first, then the page info, and reads them back in
 * that order.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ListComments extends ListResponseBean implements Parcelable {

    /**
     * Starts as an empty list so readTypedList has a target to fill and getComments never returns
     * null for a parcelled instance.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    public List<Comment> getComments() {
        return comments;
    }

    private ListComments(final Parcel in) {
        // Comments first, then page info, matching writeToParcel.
        in.readTypedList(comments, Comment.CREATOR);
        setPageInfo((PageInfo) in.readParcelable(PageInfo.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeTypedList(comments);
        // The page info may be null and is then restored as null.
        parcel.writeParcelable(getPageInfo(), 0);
    }

    public static final Parcelable.Creator<ListComments> CREATOR = new Parcelable.Creator<ListComments>() {
        @Override
        public ListComments createFromParcel(final Parcel parcel) {
            return new ListComments(parcel);
        }

        @Override
        public ListComments[] newArray(final int i) {
            return new ListComments[i];
        }
    };
}
