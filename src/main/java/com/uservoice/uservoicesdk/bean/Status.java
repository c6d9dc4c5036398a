/*
 * Holds a suggestion status's name and colour string, read from JSON, and travels inside a
 * parcelled Suggestion. The name also feeds Suggestion.getTranslationStatus.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A suggestion's status, with its colour as "#RRGGBB".
 */
public class Status implements Parcelable {

    private String name;
    /**
     * Maps the JSON key "hex_color"; the value is kept as a string.
     */
    @SerializedName("hex_color")
    private String hexColor;

    public String getName() {
        return name;
    }

    public String getHexColor() {
        return hexColor;
    }

    /**
     * Reads name then colour, the order writeToParcel writes them.
     */
    private Status(final Parcel in) {
        name = in.readString();
        hexColor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(name);
        parcel.writeString(hexColor);
    }

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(final Parcel parcel) {
            return new Status(parcel);
        }

        @Override
        public Status[] newArray(final int i) {
            return new Status[i];
        }
    };
}
