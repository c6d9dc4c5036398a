/*
 * Holds the text, creation date and creating user of an admin response, read from JSON. It travels
 * inside a parcelled Suggestion, writing text, then the date through Comment's helpers, then the
 * user, and reading them back in the same order.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The admin response to a suggestion.
 */
public class Response implements Parcelable {

    private String text;
    @SerializedName("created_at")
    private Date createdAt;
    /**
     * May be null; writeParcelable and readParcelable carry a null through unchanged.
     */
    private User creator;

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public User getCreater() {
        return creator;
    }

    private Response(final Parcel in) {
        text = in.readString();
        // The date uses Comment's -1-for-null encoding.
        createdAt = Comment.readDate(in);
        creator = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(text);
        Comment.writeDate(parcel, createdAt);
        parcel.writeParcelable(creator, i);
    }

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
        public Response createFromParcel(final Parcel parcel) {
            return new Response(parcel);
        }

        @Override
        public Response[] newArray(final int i) {
            return new Response[i];
        }
    };
}
