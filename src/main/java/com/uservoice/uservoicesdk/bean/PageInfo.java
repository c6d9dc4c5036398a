/*
 * Holds a list response's page number, page size and total record count. The underscored fields
 * match the JSON keys directly. The fields travel through a Parcel in the order page, per_page,
 * total_records.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Page info of a list response: the page number, the page size and the total count.
 */
public class PageInfo implements Parcelable {

    private int page;
    /**
     * Together with total_records this bounds paging: 45 records at 20 per page make three pages,
     * the last holding 5.
     */
    private int per_page;
    private int total_records;

    public int getPage() {
        return page;
    }

    public int getPer_page() {
        return per_page;
    }

    public int getTotal_records() {
        return total_records;
    }

    /**
     * Reads in writeToParcel's order; swapping two of these ints would silently swap their values.
     */
    private PageInfo(final Parcel in) {
        page = in.readInt();
        per_page = in.readInt();
        total_records = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeInt(page);
        parcel.writeInt(per_page);
        parcel.writeInt(total_records);
    }

    public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(final Parcel parcel) {
            return new PageInfo(parcel);
        }

        @Override
        public PageInfo[] newArray(final int i) {
            return new PageInfo[i];
        }
    };
}
