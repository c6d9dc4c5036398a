/*
 * Holds a forum's id and name, read from JSON and passed between components as a Parcelable. Both
 * fields are written and read in the same order, id first.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Forum implements Parcelable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The order id then name must match writeToParcel.
     */
    private Forum(final Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
    }

    public static final Parcelable.Creator<Forum> CREATOR = new Parcelable.Creator<Forum>() {
        @Override
        public Forum createFromParcel(final Parcel parcel) {
            return new Forum(parcel);
        }

        @Override
        public Forum[] newArray(final int i) {
            return new Forum[i];
        }
    };
}
