/*
 * One chat message with an int flag marking whether it is a question, and it can be passed between
 * Android components through Parcels. The Parcel constructor and writeToParcel must keep the same
 * id, message, isQuestion order.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatBot implements Parcelable {
    /**
     * The public constructor never sets this field, so it stays 0 unless it is restored from a
     * Parcel.
     */
    int id;
    String message;
    /**
     * An int, not a boolean; isQuestion() returns it unchanged, so callers compare it numerically.
     */
    int isQuestion;

    public final static Creator<ChatBot> CREATOR = new Creator<ChatBot>() {
        @Override
        public ChatBot createFromParcel(Parcel in) {
            return new ChatBot(in);
        }

        @Override
        public ChatBot[] newArray(int size) {
            return (new ChatBot[size]);
        }
    };

    protected ChatBot(Parcel in) {
        this.id = in.readInt();
        this.message = in.readString();
        this.isQuestion = in.readInt();
    }

    public ChatBot(String message, int isQuestion) {
        this.message = message;
        this.isQuestion = isQuestion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public int isQuestion() {
        return isQuestion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.message);
        dest.writeInt(this.isQuestion);
    }
}
