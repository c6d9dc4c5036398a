/*
 * Holds one suggestion from JSON: title, text, creator, dates, counts, status, admin response,
 * topic and the subscribed flag. Equality and hashing use only the id, like Comment.
 * getTranslationStatus turns a server status name into the app's localized string when one exists.
 * As a Parcelable it writes every field except the topic, using Comment's date helpers and the
 * nested Parcelables of User, Status and Response.
 */
package com.uservoice.uservoicesdk.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Suggestion implements Parcelable {

    private int id;
    private String title;
    private String text;
    private User creator;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("comments_count")
    private int commentsCount;
    @SerializedName("subscriber_count")
    private int subscriberCount;
    private Status status;
    private Response response;
    private Topic topic;
    /**
     * Carried through a parcel as one byte, 1 for true and 0 for false.
     */
    private boolean subscribed;

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Suggestions with the same id are equal, so a refreshed copy from the server matches the
        // one already held in a list.
        return o instanceof Suggestion && ((Suggestion) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public User getCreater() {
        return creator;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    /**
     * The only setter, so the comment count is the one field callers can change after loading.
     */
    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getSubscriberCount() {
        return subscriberCount;
    }

    public Status getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * The app's string "uf_sdk_status_<name>" (lower case, spaces as '_') when it has one, else
     * the server's status name.
     */
    public static String getTranslationStatus(Context context, String statusName) {
        // For "Under Review" the key is "uf_sdk_status_under_review"; a null name throws here.
        String key = "uf_sdk_status_" + statusName.toLowerCase().replace(' ', '_');
        int resourceId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 when the app has no such string, and the server's name is shown
        // as it came.
        return resourceId == 0 ? statusName : context.getString(resourceId);
    }

    /**
     * The topic is not carried: nothing that receives a parcelled suggestion reads it.
     */
    private Suggestion(final Parcel in) {
        // Reads in writeToParcel's order; the topic is neither written nor read, so it is null
        // after a round trip.
        id = in.readInt();
        title = in.readString();
        text = in.readString();
        creator = in.readParcelable(User.class.getClassLoader());
        createdAt = Comment.readDate(in);
        commentsCount = in.readInt();
        subscriberCount = in.readInt();
        // Status and response may be null and come back null.
        status = in.readParcelable(Status.class.getClassLoader());
        response = in.readParcelable(Response.class.getClassLoader());
        subscribed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(text);
        parcel.writeParcelable(creator, i);
        Comment.writeDate(parcel, createdAt);
        parcel.writeInt(commentsCount);
        parcel.writeInt(subscriberCount);
        parcel.writeParcelable(status, i);
        parcel.writeParcelable(response, i);
        parcel.writeByte((byte) (subscribed ? 1 : 0));
    }

    public static final Parcelable.Creator<Suggestion> CREATOR = new Parcelable.Creator<Suggestion>() {
        @Override
        public Suggestion createFromParcel(final Parcel parcel) {
            return new Suggestion(parcel);
        }

        @Override
        public Suggestion[] newArray(final int i) {
            return new Suggestion[i];
        }
    };
}
