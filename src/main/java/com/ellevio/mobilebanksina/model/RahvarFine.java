/*
 * Describes one fine from an inquiry result: city, location, date, type, delivery type, amount,
 * and bill and payment ids. It offers getters only, with no constructor parameters or setters.
 * Amount is a long while every other field is a string.
 */
package com.ellevio.mobilebanksina.model;

public class RahvarFine {
    private String city;
    private String location;
    private String date;
    private String type;
    private String delivery_type;
    private long amount;
    private String bill_id;
    private String pay_id;

    public long getAmount() {
        return amount;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public String getLocation() {
        return location;
    }


    public String getPay_id() {
        return pay_id;
    }

    public String getType() {
        return type;
    }
}
