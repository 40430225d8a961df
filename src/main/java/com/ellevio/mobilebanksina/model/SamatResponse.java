/*
 * Wraps the list of SamatBean rows, and uses a Gson annotation to bind the list to its JSON key.
 */
package com.ellevio.mobilebanksina.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class SamatResponse implements Serializable {

    /**
     * Gson maps the JSON key "estelamAsliRows" to this field, so its Java name can change without
     * changing that key.
     */
    @SerializedName("estelamAsliRows")
    private List<SamatBean> estelamAsliRowsList;

    public SamatResponse(List<SamatBean> samatBeanList) {
        this.estelamAsliRowsList = samatBeanList;
    }

    public List<SamatBean> getEstelamAsliRowsList() {
        return estelamAsliRowsList;
    }

    public void setEstelamAsliRowsList(List<SamatBean> estelamAsliRowsList) {
        this.estelamAsliRowsList = estelamAsliRowsList;
    }
}
