/*
 * Wraps an array of RezvanSuggestionBean together with a task id and a message, and can be passed
 * as a Parcelable. Each nested suggestion is written and rebuilt through its own CREATOR. The
 * array, then taskid, then message are handled in that order on both write and read.
 */
package com.ellevio.mobilebanksina.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class RezvanLoanSuggestionBean implements Parcelable {

    private RezvanSuggestionBean[] rezvanSugestionsResList;
    private String taskid;
    private String message;

    /**
     * Leaves every field null; only the suggestion array can be set afterwards, through its
     * setter, so taskid and message stay null unless the object comes from a Parcel.
     */
    public RezvanLoanSuggestionBean() {

    }

    protected RezvanLoanSuggestionBean(Parcel in) {
        // createTypedArray pairs with writeTypedArray below, and it uses the element CREATOR to
        // rebuild each suggestion; a null array written there comes back as null.
        rezvanSugestionsResList = in.createTypedArray(RezvanSuggestionBean.CREATOR);
        taskid = in.readString();
        message = in.readString();
    }

    public static final Creator<RezvanLoanSuggestionBean> CREATOR = new Creator<RezvanLoanSuggestionBean>() {
        @Override
        public RezvanLoanSuggestionBean createFromParcel(Parcel in) {
            return new RezvanLoanSuggestionBean(in);
        }

        @Override
        public RezvanLoanSuggestionBean[] newArray(int size) {
            return new RezvanLoanSuggestionBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public RezvanSuggestionBean[] getRezvanSugestionsResList() {
        return rezvanSugestionsResList;
    }

    public String getTaskid() {
        return taskid;
    }

    /**
     * Stores the caller's array reference as it is, without copying it.
     */
    public void setRezvanSugestionsResList(RezvanSuggestionBean[] rezvanSugestionsResList) {
        this.rezvanSugestionsResList = rezvanSugestionsResList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first, so the array must also be read first in the Parcel constructor.
        dest.writeTypedArray(rezvanSugestionsResList, flags);
        dest.writeString(taskid);
        dest.writeString(message);
    }
}
