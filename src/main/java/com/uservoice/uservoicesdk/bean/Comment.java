/*
 * Holds one suggestion comment read from JSON, with its text, creation date and creating user.
 * Equality and hashing use only the id. Its static date helpers define how a Date is written to
 * and read from a Parcel, and Article, Response and Suggestion call them too, so all four agree on
 * that format.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Comment implements Parcelable {

    private int id;
    private String text;
    @SerializedName("created_at")
    private Date createdAt;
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

    @Override
    public boolean equals(Object o) {
        // Two comments with the same id are equal even if their text differs, so list removal or
        // contains matches by id.
        return o instanceof Comment && ((Comment) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    private Comment(final Parcel in) {
        id = in.readInt();
        text = in.readString();
        createdAt = readDate(in);
        // A null creator is written and read back as null by the Parcel calls.
        creator = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeInt(id);
        parcel.writeString(text);
        writeDate(parcel, createdAt);
        parcel.writeParcelable(creator, i);
    }

    /**
     * A date travels as its milliseconds, -1 standing for null.
     */
    static void writeDate(Parcel parcel, Date date) {
        // For example, a date 1000 ms after the epoch is written as 1000 and a null date as -1.
        parcel.writeLong(date == null ? -1 : date.getTime());
    }

    /**
     * Package-private and static so the other beans share one date format; a change here alters
     * every parcel that uses it.
     */
    static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(final Parcel parcel) {
            return new Comment(parcel);
        }

        @Override
        public Comment[] newArray(final int i) {
            return new Comment[i];
        }
    };
}
