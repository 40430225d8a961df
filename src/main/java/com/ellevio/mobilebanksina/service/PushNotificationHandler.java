/*
 * Parcelable holder for a notification's title, message, detail, read flag and id, plus the
 * context used to show it. The public constructor stamps the id with the current time in
 * milliseconds and leaves detail empty and read false. The Parcel constructor and writeToParcel
 * move the same five fields in the same order.
 */
package com.ellevio.mobilebanksina.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public final class PushNotificationHandler implements Parcelable {
    public static final Creator<PushNotificationHandler> CREATOR = new Creator<PushNotificationHandler>() {
        @Override
        public PushNotificationHandler createFromParcel(Parcel in) {
            return new PushNotificationHandler(in);
        }

        @Override
        public PushNotificationHandler[] newArray(int size) {
            return new PushNotificationHandler[size];
        }
    };
    /**
     * The context is not written to the parcel, so an instance rebuilt through CREATOR has a null
     * context.
     */
    protected Context context;
    protected String title = "";
    protected String message = "";
    protected String detail = "";
    protected boolean read = false;
    protected String id = "";

    public PushNotificationHandler(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        // Two instances made in the same millisecond get the same id.
        this.id = String.valueOf(System.currentTimeMillis());
        this.read = false;
        this.detail = "";
    }

    protected PushNotificationHandler(Parcel in) {
        title = in.readString();
        message = in.readString();
        detail = in.readString();
        read = in.readByte() != 0;
        id = in.readString();
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; the read flag goes
        // as one byte, 1 or 0.
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(detail);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(id);
    }
}
