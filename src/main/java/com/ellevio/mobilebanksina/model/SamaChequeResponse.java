/*
 * Pairs a person record with a list of cheque records. The SerializedName annotations let Gson map
 * the JSON keys "person" and "cheques" onto these fields, so renaming a Java field does not change
 * the key that Gson reads or writes.
 */
package com.ellevio.mobilebanksina.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class SamaChequeResponse implements Serializable {
    /**
     * Gson reads and writes this field under the JSON key "person".
     */
    @SerializedName("person")
    private SamaChequePersonBean samaChequePerson;
    /**
     * Gson reads and writes this field under the JSON key "cheques"; each element becomes a
     * SamaChequeBean.
     */
    @SerializedName("cheques")
    private List<SamaChequeBean> chequesList;

    /**
     * Both references are stored without copying.
     */
    public SamaChequeResponse(SamaChequePersonBean samaChequePersonBean, List<SamaChequeBean> samaChequeBeans) {
        this.samaChequePerson = samaChequePersonBean;
        this.chequesList = samaChequeBeans;
    }

    public List<SamaChequeBean> getChequesList() {
        return chequesList;
    }

    public SamaChequePersonBean getSamaChequePerson() {
        return samaChequePerson;
    }

    public void setChequesList(List<SamaChequeBean> chequesList) {
        this.chequesList = chequesList;
    }

    public void setSamaChequePerson(SamaChequePersonBean samaChequePerson) {
        this.samaChequePerson = samaChequePerson;
    }
}
