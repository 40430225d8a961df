/*
 * Bundles a help entry of two strings and two ints so it can travel between Android components as
 * a Parcelable. CREATOR rebuilds an instance from a Parcel through the protected constructor, and
 * writeToParcel is its mirror image.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Help implements Parcelable {
    public static final Creator<Help> CREATOR = new Creator<Help>() {
        @Override
        public Help createFromParcel(Parcel in) {
            return new Help(in);
        }

        @Override
        public Help[] newArray(int size) {
            return new Help[size];
        }
    };
    private String title;
    private int icon;
    private int screenshot;
    private String desc;

    /**
     * Reads in exactly the order writeToParcel writes: title, icon, screenshot, desc. Swapping any
     * step would assign values to the wrong fields, or read a string where an int was written.
     */
    protected Help(Parcel in) {
        title = in.readString();
        icon = in.readInt();
        screenshot = in.readInt();
        desc = in.readString();
    }

    /**
     * The argument order (title, desc, icon, screenshot) differs from the Parcel order. Callers
     * passing two adjacent strings or two adjacent ints can swap them without a compile error.
     */
    public Help(String title, String desc, int icon, int screenshot) {
        this.title = title;
        this.icon = icon;
        this.screenshot = screenshot;
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDesc() {
        return desc;
    }

    public int getIcon() {
        return icon;
    }

    public int getScreenshot() {
        return screenshot;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Flags are ignored. Nothing here needs special flattening, which also fits describeContents
     * returning 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(icon);
        dest.writeInt(screenshot);
        dest.writeString(desc);
    }
}
