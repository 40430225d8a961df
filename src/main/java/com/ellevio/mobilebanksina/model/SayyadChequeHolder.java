/*
 * Describes one party on a cheque by name, national id, personality type and pervasive id, and can
 * be passed between Android components as a Parcelable. Only the three string fields go into the
 * parcel, so a holder rebuilt through CREATOR has a null personalityType. getNationalId replaces
 * null with empty text, and getNationalCode returns the field as it is.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SayyadChequeHolder implements Parcelable {
    /**
     * The empty-text defaults apply only where a constructor does not overwrite them: the
     * two-argument constructor keeps pervasiveId empty and leaves personalityType null.
     */
    private String name = "";
    private String nationalId = "";
    private SayyadPersonalityType personalityType;
    private String pervasiveId = "";

    public SayyadChequeHolder(String name, String nationalId) {
        this.name = name;
        this.nationalId = nationalId;
    }

    public SayyadChequeHolder(String name, String nationalId, SayyadPersonalityType personalityType, String pervasiveId) {
        this.name = name;
        this.nationalId = nationalId;
        this.personalityType = personalityType;
        this.pervasiveId = pervasiveId;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them, so a change to either
     * method must be made in both.
     */
    protected SayyadChequeHolder(Parcel in) {
        name = in.readString();
        nationalId = in.readString();
        pervasiveId = in.readString();
    }

    public static final Creator<SayyadChequeHolder> CREATOR = new Creator<SayyadChequeHolder>() {
        @Override
        public SayyadChequeHolder createFromParcel(Parcel in) {
            return new SayyadChequeHolder(in);
        }

        @Override
        public SayyadChequeHolder[] newArray(int size) {
            return new SayyadChequeHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the raw field, which may be null, unlike getNationalId.
     */
    public String getNationalCode() {
        return nationalId;
    }

    public String getNationalId() {
        return nationalId == null ? "" : nationalId;
    }

    public SayyadPersonalityType getPersonalityType() {
        return personalityType;
    }

    public String getPervasiveId() {
        return pervasiveId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public void setPersonalityType(SayyadPersonalityType personalityType) {
        this.personalityType = personalityType;
    }

    public void setPervasiveId(String pervasiveId) {
        this.pervasiveId = pervasiveId;
    }

    @Override
    public String toString() {
        // Joins the four fields with '*' and uses the constant's name() instead of its Persian
        // label, so a LEGAL holder "A" with id "12" and pervasiveId "p" gives "A*12*LEGAL*p". It
        // requires a non-null personalityType.
        return this.name + "*" + this.nationalId + "*" + this.personalityType.name() + "*" + this.pervasiveId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(nationalId);
        dest.writeString(pervasiveId);
    }
}
