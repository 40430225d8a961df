/*
 * Read-only holder of a prefix number, one operator entry and arrays of charge type and charge
 * time entries.
 */
package com.ellevio.mobilebanksina.model;

public final class DataConfigBean {

    private String PreNumber;
    private InfoBean Operator;
    private InfoBean[] chargeType,chargeTime;

    public String getPreNumber() {
        return PreNumber;
    }

    public InfoBean getOperator() {
        return Operator;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public InfoBean[] getChargeType() {
        return chargeType;
    }

    public InfoBean[] getChargeTime() {
        return chargeTime;
    }

    public final class InfoBean {
        public String nameEn;
        public String nameFa;
    }
}
