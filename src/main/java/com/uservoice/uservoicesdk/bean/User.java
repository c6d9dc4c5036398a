/*
 * Holds the name and avatar URL of the user who created a suggestion, comment or response. It
 * travels nested inside those objects' parcels, writing name then avatar URL and reading them in
 * that order.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The creator of a suggestion, comment or admin response.
 */
public class User implements Parcelable {

    private String name;
    /**
     * Maps the JSON key "avatar_url"; null when the server sends none.
     */
    @SerializedName("avatar_url")
    private String avatarUrl;

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Reads name then avatar URL, matching writeToParcel.
     */
    private User(final Parcel in) {
        name = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(name);
        parcel.writeString(avatarUrl);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(final Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(final int i) {
            return new User[i];
        }
    };
}
