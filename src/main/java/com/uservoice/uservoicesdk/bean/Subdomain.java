/*
 * Holds a subdomain's id and name. With no getters, the fields are set only by JSON or by a Parcel
 * round trip, which writes id then name.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "subdomain" object of the client config.
 */
public class Subdomain implements Parcelable {

    private int id;
    private String name;

    /**
     * Reads in the same order as writeToParcel, id first.
     */
    private Subdomain(final Parcel in) {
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

    public static final Parcelable.Creator<Subdomain> CREATOR = new Parcelable.Creator<Subdomain>() {
        @Override
        public Subdomain createFromParcel(final Parcel parcel) {
            return new Subdomain(parcel);
        }

        @Override
        public Subdomain[] newArray(final int i) {
            return new Subdomain[i];
        }
    };
}
