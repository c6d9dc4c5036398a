/*
 * Describes one custom field defined on the server, its flags and its list of allowed values, as
 * read by Gson and passed around as a Parcelable. Display text can be replaced per app:
 * getResourceName and getResourcePredefinedValues look for string resources named from the prefix
 * plus an id and fall back to the server text when none exists. The nested PossibleValue type
 * carries each allowed value and is written into the same Parcel as a typed list, so both
 * writeToParcel methods must keep the order their Parcel constructors read.
 */
package com.uservoice.uservoicesdk.bean;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomField implements Parcelable {

    private int id;
    private String name;
    private String description;
    private boolean active;
    /**
     * Mapped from the JSON key "private", which cannot be a Java field name.
     */
    @SerializedName("private")
    private boolean privateField;
    private boolean predefined;
    @SerializedName("read_only")
    private boolean readOnly;
    @SerializedName("allow_blank")
    private boolean allowBlank;
    @SerializedName("possible_values")
    private List<PossibleValue> possibleValues;

    /**
     * Prefix for override string resources; field names and possible values both use it followed
     * by their numeric id, so the two share one set of resource names.
     */
    public static final String RESOURCE_PREX = "uf_sdk_translation_";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Looks up a string resource named prefix plus id, e.g. id 42 gives "uf_sdk_translation_42";
     * getIdentifier returns 0 when no such resource exists, and the name from the server is
     * returned unchanged.
     */
    public String getResourceName(Context context) {
        // check for resource overrides
        String name = this.name;
        // The application context is used so the lookup runs against the app's own package and
        // resources, whatever context the caller passes.
        final Context appContext = context.getApplicationContext();
        Resources res = appContext.getResources();
        int resourceId = res.getIdentifier(RESOURCE_PREX + getId(), "string", appContext.getPackageName());
        if (resourceId != 0) {
            name = appContext.getString(resourceId);
        }
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isPrivateField() {
        return privateField;
    }

    public void setPrivateField(final boolean privateField) {
        this.privateField = privateField;
    }

    public boolean isPredefined() {
        return predefined;
    }

    public void setPredefined(final boolean predefined) {
        this.predefined = predefined;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public void setAllowBlank(final boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    public List<PossibleValue> getPossibleValues() {
        return possibleValues;
    }

    /**
     * Collects the raw server text of each possible value in list order; possibleValues must be
     * set, as the loop reads it directly.
     */
    public List<String> getPredefinedValues() {
        final List<String> values = new ArrayList<String>();
        for (final PossibleValue possibleValue : getPossibleValues()) {
            values.add(possibleValue.getValue());
        }
        return values;
    }

    /**
     * Same lookup as getResourceName but keyed by each possible value's id, e.g. value id 7 looks
     * for "uf_sdk_translation_7"; values without a resource keep their server text, so the result
     * always has one entry per possible value in the same order.
     */
    public List<String> getResourcePredefinedValues(final Context context) {
        final Context appContext = context.getApplicationContext();
        final List<String> values = new ArrayList<String>();
        for (final PossibleValue possibleValue : getPossibleValues()) {
            String value = possibleValue.getValue();
            // check for resource overrides
            int resourceId = appContext.getResources().getIdentifier(RESOURCE_PREX + possibleValue.getId(), "string", appContext.getPackageName());
            if (resourceId != 0) {
                value = appContext.getString(resourceId);
            }
            values.add(value);
        }
        return values;
    }

    public void setPossibleValues(final List<PossibleValue> possibleValues) {
        this.possibleValues = possibleValues;
    }

    /**
     * Parcelable implementation.
     * @see Parcelable
     */
    private CustomField(final Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        active = in.readByte() != 0;
        privateField = in.readByte() != 0;
        predefined = in.readByte() != 0;
        readOnly = in.readByte() != 0;
        allowBlank = in.readByte() != 0;
        // readTypedList fills an existing list, so a new one is made; instances built from a
        // Parcel never have a null possibleValues.
        possibleValues = new ArrayList<PossibleValue>();
        // PossibleValue.CREATOR rebuilds each element, matching writeTypedList in writeToParcel.
        in.readTypedList(possibleValues, PossibleValue.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        // Write order is id, name, description, five flag bytes, then the typed list, mirroring
        // the Parcel constructor.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeByte((byte)(active ? 1 : 0));
        parcel.writeByte((byte)(privateField ? 1 : 0));
        parcel.writeByte((byte)(predefined ? 1 : 0));
        parcel.writeByte((byte)(readOnly ? 1 : 0));
        parcel.writeByte((byte)(allowBlank ? 1 : 0));
        parcel.writeTypedList(possibleValues);
    }

    public static final Parcelable.Creator<CustomField> CREATOR = new Parcelable.Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(final Parcel parcel) {
            return new CustomField(parcel);
        }

        @Override
        public CustomField[] newArray(final int i) {
            return new CustomField[i];
        }
    };

    /**
     * One allowed value of a custom field; its id keys resource overrides and its value is the
     * server text.
     */
    public static class PossibleValue implements Parcelable{

        private int id;
        private String value;
        private boolean active;

        public int getId() {
            return id;
        }

        public void setId(final int id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(final String value) {
            this.value = value;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(final boolean active) {
            this.active = active;
        }

        @Override
        public String toString() {
            // The string form is just the value text, and is null when no value was set.
            return value;
        }

        private PossibleValue(final Parcel in) {
            id = in.readInt();
            value = in.readString();
            active = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            // Written as int, string, byte, the order the private constructor reads back.
            parcel.writeInt(id);
            parcel.writeString(value);
            parcel.writeByte((byte)(active ? 1 : 0));
        }

        public static final Parcelable.Creator<PossibleValue> CREATOR = new Parcelable.Creator<PossibleValue>() {
            @Override
            public PossibleValue createFromParcel(final Parcel parcel) {
                return new PossibleValue(parcel);
            }

            @Override
            public PossibleValue[] newArray(final int i) {
                return new PossibleValue[i];
            }
        };
    }
}
