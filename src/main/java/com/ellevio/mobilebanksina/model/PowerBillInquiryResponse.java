/*
 * Holds the result of an electricity bill inquiry: customer details, bill and payment ids, amount,
 * location and consumption figures. Values arrive through the constructor or the setters and are
 * read back through getters. Most fields are strings and only amount is a long. Address, city and
 * province return "0" when null, while the other getters return the fields as stored.
 */
package com.ellevio.mobilebanksina.model;

public class PowerBillInquiryResponse {
    /**
     * The constructor does not assign this field, so on a newly constructed instance
     * getCustomer_type returns null.
     */
    private String customer_type;
    /**
     * Read and written through getOwner_name and setOwner_name rather than under its own name.
     */
    private String customer_name;
    private String bill_id;
    private String pay_id;
    private long amount;
    private String date;
    private String address;
    private String province;
    private String city;
    private String activity_type;
    private String postal_code;
    private String total_day;
    private String total_consumption;

    /**
     * Takes every field except customer_type. Only amount is numeric; the ids, totals and postal
     * code stay strings, so callers parse them if they need numbers.
     */
    public PowerBillInquiryResponse(String customer_name, String bill_id,
                                    String pay_id, long amount, String date, String address, String province, String city,
                                    String activity_type, String postal_code, String total_day, String total_consumption) {

        this.customer_name = customer_name;
        this.bill_id = bill_id;
        this.pay_id = pay_id;
        this.amount = amount;
        this.date = date;
        this.address = address;
        this.province = province;
        this.city = city;
        this.activity_type = activity_type;
        this.postal_code = postal_code;
        this.total_day = total_day;
        this.total_consumption = total_consumption;
    }

    public String getActivity_type() {
        return activity_type;
    }

    /**
     * A null address is reported as "0" rather than null. The field itself is not changed, so a
     * later setter call still works as usual.
     */
    public String getAddress() {
        return address == null ? "0" : address;
    }

    public long getAmount() {
        return amount;
    }

    public String getBill_id() {
        return bill_id;
    }

    /**
     * Same rule as getAddress: a null city reads as "0" and the field stays null.
     */
    public String getCity() {
        return city == null ? "0" : city;
    }

    public String getCustomer_type() {
        return customer_type;
    }

    public String getDate() {
        return date;
    }

    public String getOwner_name() {
        return customer_name;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getPostal_code() {
        return postal_code;
    }

    /**
     * Same rule again: a null province reads as "0" without changing the stored value.
     */
    public String getProvince() {
        return province == null ? "0" : province;
    }

    public String getTotal_consumption() {
        return total_consumption;
    }

    public String getTotal_day() {
        return total_day;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOwner_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTotal_consumption(String total_consumption) {
        this.total_consumption = total_consumption;
    }

    public void setTotal_day(String total_day) {
        this.total_day = total_day;
    }
}
