/*
 * Holds the client configuration that Gson fills from the JSON keys named in the annotations, and
 * carries it between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order and with the same encodings, or every later
 * field is read from the wrong bytes. CREATOR is the entry point Android uses to rebuild an
 * instance from a Parcel.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * ClientConfig bean.
 *
 */
public class ClientConfig implements Parcelable {

    private int id;
    private String name;
    private Subdomain subdomain;
    /**
     * Filled from the "custom_fields" array; each element becomes a CustomField through its own
     * Gson-mapped fields.
     */
    @SerializedName("custom_fields")
    private List<CustomField> customFields;
    @SerializedName("tickets_enabled")
    private boolean ticketsEnabled;
    @SerializedName("feedback_enabled")
    private boolean feedbackEnabled;
    @SerializedName("display_suggestions_by_rank")
    private boolean displaySuggestionsByRank;

    private int getId() {
        return id;
    }

    private void setId(final int id) {
        this.id = id;
    }

    private String getName() {
        return name;
    }

    private void setName(final String name) {
        this.name = name;
    }

    public Subdomain getSubdomain() {
        return subdomain;
    }

    public void setSubdomain(final Subdomain subdomain) {
        this.subdomain = subdomain;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(final List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public boolean isTicketsEnabled() {
        return ticketsEnabled;
    }

    public void setTicketsEnabled(final boolean ticketsEnabled) {
        this.ticketsEnabled = ticketsEnabled;
    }

    private boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }

    private void setFeedbackEnabled(final boolean feedbackEnabled) {
        this.feedbackEnabled = feedbackEnabled;
    }

    private boolean isDisplaySuggestionsByRank() {
        return displaySuggestionsByRank;
    }

    private void setDisplaySuggestionsByRank(final boolean displaySuggestionsByRank) {
        this.displaySuggestionsByRank = displaySuggestionsByRank;
    }

    /**
     * Parcelable implementation.
     * @see Parcelable
     */
    private ClientConfig(final Parcel in) {
        id = in.readInt();
        name = in.readString();
        // The class loader of Subdomain is passed so the nested Parcelable can be resolved when it
        // is rebuilt.
        subdomain = in.readParcelable(Subdomain.class.getClassLoader());
        // readList adds into an existing list, so one is created first; a ClientConfig built from
        // a Parcel therefore always has a non-null customFields.
        customFields = new ArrayList<CustomField>();
        in.readList(customFields, CustomField.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written for each boolean in
        // writeToParcel.
        ticketsEnabled = in.readByte() != 0;
        feedbackEnabled = in.readByte() != 0;
        displaySuggestionsByRank = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        // Write order is id, name, subdomain, custom fields, then the three flags, exactly the
        // read order of the Parcel constructor.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeParcelable(subdomain, i);
        parcel.writeList(customFields);
        parcel.writeByte((byte)(ticketsEnabled ? 1 : 0));
        parcel.writeByte((byte)(feedbackEnabled ? 1 : 0));
        parcel.writeByte((byte)(displaySuggestionsByRank ? 1 : 0));
    }

    public static final Parcelable.Creator<ClientConfig> CREATOR = new Parcelable.Creator<ClientConfig>() {
        @Override
        public ClientConfig createFromParcel(final Parcel parcel) {
            return new ClientConfig(parcel);
        }

        @Override
        public ClientConfig[] newArray(final int i) {
            // Returns an array of i null slots for Android to fill.
            return new ClientConfig[i];
        }
    };
}
