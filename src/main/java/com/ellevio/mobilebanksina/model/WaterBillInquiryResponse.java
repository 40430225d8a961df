/*
 * Holds seventeen string values from a water bill inquiry. They are set through one constructor or
 * individual setters and read through getters. Each getter returns its field as stored except
 * getAmount and getPrevious_debt, which cut the text at the first dot and return only the part
 * before it. Nothing is parsed as a number or a date, so any format checks fall to callers.
 */
package com.ellevio.mobilebanksina.model;

/**
 * No field is checked for null or format when it is stored; a null amount or previous_debt makes
 * its getter throw NullPointerException when it calls split.
 */
public class WaterBillInquiryResponse {
    private String bill_id;
    private String pay_id;
    private String amount;
    private String file_number;
    private String owner_name;
    private String province;
    private String address;
    private String account_type;
    private String previous_date;
    private String current_date;
    private String previous_number;
    private String current_number;
    private String total_consumption;
    private String previous_debt;
    private String tax;
    private String bill_exportation_date;
    private String total_billing;

    /**
     * All seventeen parameters are Strings taken by position, so passing two in the wrong order
     * compiles and stores them under the wrong names; the parameter order matches the field order
     * above.
     */
    public WaterBillInquiryResponse(String bill_id, String pay_id, String amount, String file_number,
                                    String owner_name, String province, String address, String account_type,
                                    String previous_date, String current_date, String previous_number,
                                    String current_number, String total_consumption, String previous_debt,
                                    String tax, String bill_exportation_date, String total_billing) {
        this.bill_id = bill_id;
        this.pay_id = pay_id;
        this.amount = amount;
        this.file_number = file_number;
        this.owner_name = owner_name;
        this.province = province;
        this.address = address;
        this.account_type = account_type;
        this.previous_date = previous_date;
        this.current_date = current_date;
        this.previous_number = previous_number;
        this.current_number = current_number;
        this.total_consumption = total_consumption;
        this.previous_debt = previous_debt;
        this.tax = tax;
        this.bill_exportation_date = bill_exportation_date;
        this.total_billing = total_billing;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Splits on a literal dot (the regex escapes it) and returns the first piece only when there
     * are at least two pieces. Examples: "12500.00" gives "12500"; "12500" has one piece and comes
     * back unchanged; "12500." also comes back unchanged, because split drops trailing empty
     * pieces; ".5" gives an empty string.
     */
    public String getAmount() {
        String[] amounts;
        if (amount.split("\\.").length > 1 && (amounts = amount.split("\\.")).length > 0) {
            return amounts[0];
        }
        return amount;
    }

    public String getBill_exportation_date() {
        return bill_exportation_date;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getCurrent_date() {
        return current_date;
    }

    public String getCurrent_number() {
        return current_number;
    }

    public String getFile_number() {
        return file_number;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getPrevious_date() {
        return previous_date;
    }

    /**
     * Same truncation as getAmount: "3400.75" becomes "3400", so the fractional part is dropped,
     * not rounded.
     */
    public String getPrevious_debt() {
        String[] amounts;
        if (previous_debt.split("\\.").length > 1 && (amounts = previous_debt.split("\\.")).length > 0) {
            return amounts[0];
        }
        return previous_debt;
    }

    public String getPrevious_number() {
        return previous_number;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Unlike amount and previous debt, tax and total billing come back with any fractional part
     * intact.
     */
    public String getTax() {
        return tax;
    }

    public String getTotal_billing() {
        return total_billing;
    }

    public String getTotal_consumption() {
        return total_consumption;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stores the raw text; truncation happens only when getAmount reads it, so the full value
     * stays in the field.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBill_exportation_date(String bill_exportation_date) {
        this.bill_exportation_date = bill_exportation_date;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public void setCurrent_date(String current_date) {
        this.current_date = current_date;
    }

    public void setCurrent_number(String current_number) {
        this.current_number = current_number;
    }

    public void setFile_number(String file_number) {
        this.file_number = file_number;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public void setPrevious_date(String previous_date) {
        this.previous_date = previous_date;
    }

    /**
     * As with setAmount, the value is kept raw and is trimmed only by its getter.
     */
    public void setPrevious_debt(String previous_debt) {
        this.previous_debt = previous_debt;
    }

    public void setPrevious_number(String previous_number) {
        this.previous_number = previous_number;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setTotal_billing(String total_billing) {
        this.total_billing = total_billing;
    }

    public void setTotal_consumption(String total_consumption) {
        this.total_consumption = total_consumption;
    }
}
