/*
 * Holds one article's fields, filled either through its setters or from JSON whose snake_case keys
 * the annotations map. It crosses component boundaries as a Parcelable: writeToParcel and the
 * private Parcel constructor handle the same fields in the same order, dates use Comment's shared
 * date helpers, and a topic shrinks to its name.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A knowledge-base article (filled by KBFields) or a feedback-API article (filled by Gson).
 */
public class Article implements Parcelable {

    private String id;
    private String title;
    @SerializedName("answer_html")
    private String answerHTML;
    private String answer;
    private int uses;
    @SerializedName("language_code")
    private String languageCode;
    private Topic topic;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    private int catalogPriority;
    private int newsPriority;
    private int topFAQPriority;

    /**
     * Public no-argument constructor, used by callers that fill the article through its setters
     * and by Gson.
     */
    public Article() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswerHTML() {
        return answerHTML;
    }

    public void setAnswerHTML(String answerHTML) {
        this.answerHTML = answerHTML;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Has no setter; only JSON or a parcel fills it, otherwise it stays 0.
     */
    public int getUses() {
        return uses;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCatalogPriority(int catalogPriority) {
        this.catalogPriority = catalogPriority;
    }

    public void setNewsPriority(int newsPriority) {
        this.newsPriority = newsPriority;
    }

    public void setTopFAQPriority(int topFAQPriority) {
        this.topFAQPriority = topFAQPriority;
    }

    /**
     * The topic travels as its name only; a null topic stays null.
     */
    private Article(final Parcel in) {
        // Reads must follow writeToParcel's order exactly; a field added to one method must go at
        // the same position in the other.
        id = in.readString();
        title = in.readString();
        answerHTML = in.readString();
        answer = in.readString();
        uses = in.readInt();
        languageCode = in.readString();
        // A presence byte precedes the topic: topic "Camera" is written as 1 then "Camera", a null
        // topic as 0 alone; the topic's forum is lost.
        if (in.readByte() != 0) {
            topic = new Topic();
            topic.setName(in.readString());
        }
        // Dates use Comment's format, where -1 marks null.
        createdAt = Comment.readDate(in);
        updatedAt = Comment.readDate(in);
        catalogPriority = in.readInt();
        newsPriority = in.readInt();
        topFAQPriority = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(answerHTML);
        parcel.writeString(answer);
        parcel.writeInt(uses);
        parcel.writeString(languageCode);
        parcel.writeByte((byte) (topic == null ? 0 : 1));
        if (topic != null) {
            parcel.writeString(topic.getName());
        }
        Comment.writeDate(parcel, createdAt);
        Comment.writeDate(parcel, updatedAt);
        parcel.writeInt(catalogPriority);
        parcel.writeInt(newsPriority);
        parcel.writeInt(topFAQPriority);
    }

    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(final Parcel parcel) {
            return new Article(parcel);
        }

        @Override
        public Article[] newArray(final int i) {
            return new Article[i];
        }
    };
}
