/*
 * Carries the result of a gas bill inquiry as strings: identifiers, owner and meter details,
 * reading dates and counter values, consumption, and charges and debts. The constructor fills
 * every field at once, and each setter stores its value unchanged. Five getters drop everything
 * from the first dot on each read without changing the stored value: amount, gas consumption,
 * other debt, remaining debt and remaining previous invoice. Every other getter returns the field
 * as stored.
 */
package com.ellevio.mobilebanksina.model;

public class GasBillInquiryResponse {
    private String bill_id;
    private String pay_id;
    /**
     * Holds the raw amount as received, possibly with a fractional part; getAmount returns only
     * the text before the dot.
     */
    private String amount;
    private String date;
    private String owner_name;
    private String use_type;
    private String subscription_number;
    private String address_code;
    private String meter_serial;
    private String file_number;
    private String unit_count;
    private String previous_reading_date;
    private String current_reading_date;
    private String previous_counter_digit;
    private String current_counter_digit;
    private String standard_consumption;
    /**
     * Stored raw; getGas_consumption_amount truncates it on read.
     */
    private String gas_consumption_amount;
    private String subscription;
    private String tax;
    private String insurance;
    /**
     * The debt fields are kept raw; getOther_debt, getRemaining_debt and
     * getRemaining_previous_invoice truncate them on read.
     */
    private String other_debt;
    private String remaining_debt;
    private String remaining_previous_invoice;
    private String debt_count;
    private String serial_number;
    private String remaining_amount1000_rial;
    private String deduction_amount1000_rial;
    private String village_gas_tax;
    private String city;

    /**
     * Takes every field value positionally in declaration order. Because all parameters are
     * Strings, swapping two arguments still compiles, so callers must keep this order.
     */
    public GasBillInquiryResponse(String bill_id, String pay_id, String amount, String date,
                                  String owner_name, String use_type, String subscription_number, String address_code,
                                  String meter_serial, String file_number, String unit_count, String previous_reading_date, String current_reading_date,
                                  String previous_counter_digit, String current_counter_digit, String standard_consumption, String gas_consumption_amount,
                                  String subscription, String tax, String insurance, String other_debt, String remaining_debt,
                                  String remaining_previous_invoice, String debt_count, String serial_number, String remaining_amount1000_rial,
                                  String deduction_amount1000_rial, String village_gas_tax, String city) {
        this.bill_id = bill_id;
        this.pay_id = pay_id;
        this.amount = amount;
        this.date = date;
        this.owner_name = owner_name;
        this.use_type = use_type;
        this.subscription_number = subscription_number;
        this.address_code = address_code;
        this.meter_serial = meter_serial;
        this.file_number = file_number;
        this.unit_count = unit_count;
        this.previous_reading_date = previous_reading_date;
        this.current_reading_date = current_reading_date;
        this.previous_counter_digit = previous_counter_digit;
        this.current_counter_digit = current_counter_digit;
        this.standard_consumption = standard_consumption;
        this.gas_consumption_amount = gas_consumption_amount;
        this.subscription = subscription;
        this.tax = tax;
        this.insurance = insurance;
        this.other_debt = other_debt;
        this.remaining_debt = remaining_debt;
        this.remaining_previous_invoice = remaining_previous_invoice;
        this.debt_count = debt_count;
        this.serial_number = serial_number;
        this.remaining_amount1000_rial = remaining_amount1000_rial;
        this.deduction_amount1000_rial = deduction_amount1000_rial;
        this.village_gas_tax = village_gas_tax;
        this.city = city;
    }

    public String getAddress_code() {
        return address_code;
    }

    /**
     * Splits on a literal dot, escaped because split takes a regex, and returns the first piece
     * when there are at least two, so 12500.0 gives 12500. Trailing empty pieces are discarded, so
     * 12500. yields one piece and comes back unchanged, while .5 gives an empty string. A null
     * amount throws NullPointerException.
     */
    public String getAmount() {
        String[] temp = amount.split("\\.");
        if (temp.length > 1) {
            return temp[0];
        } else return amount;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getCity() {
        return city;
    }

    public String getCurrent_counter_digit() {
        return current_counter_digit;
    }

    public String getCurrent_reading_date() {
        return current_reading_date;
    }

    public String getDate() {
        return date;
    }

    public String getDebt_count() {
        return debt_count;
    }

    /**
     * Returned as stored, with any fractional part kept.
     */
    public String getDeduction_amount1000_rial() {
        return deduction_amount1000_rial;
    }

    public String getFile_number() {
        return file_number;
    }

    /**
     * Applies the same dot truncation as getAmount to the consumption value; a value without a dot
     * is returned as stored.
     */
    public String getGas_consumption_amount() {
        String[] temp = gas_consumption_amount.split("\\.");
        if (temp.length > 1) {
            return temp[0];
        } else
            return gas_consumption_amount;
    }

    public String getInsurance() {
        return insurance;
    }

    public String getMeter_serial() {
        return meter_serial;
    }

    /**
     * Applies the same truncation as getAmount. Unlike the DepositSummary getters, nothing is
     * written back, so repeated calls always start from the original string.
     */
    public String getOther_debt() {
        String[] temp = other_debt.split("\\.");
        if (temp.length > 1) {
            return temp[0];
        } else
            return other_debt;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getPrevious_counter_digit() {
        return previous_counter_digit;
    }

    public String getPrevious_reading_date() {
        return previous_reading_date;
    }

    /**
     * Returned as stored, without dot truncation.
     */
    public String getRemaining_amount1000_rial() {
        return remaining_amount1000_rial;
    }

    /**
     * Applies the same truncation as getAmount to the remaining debt; a null field throws
     * NullPointerException here.
     */
    public String getRemaining_debt() {
        String[] temp = remaining_debt.split("\\.");
        if (temp.length > 1) {
            return temp[0];
        } else
            return remaining_debt;
    }

    /**
     * Applies the same truncation as getAmount to the remaining previous invoice value.
     */
    public String getRemaining_previous_invoice() {
        String[] temp = remaining_previous_invoice.split("\\.");
        if (temp.length > 1) {
            return temp[0];
        } else
            return remaining_previous_invoice;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getStandard_consumption() {
        return standard_consumption;
    }

    public String getSubscription() {
        return subscription;
    }

    public String getSubscription_number() {
        return subscription_number;
    }

    /**
     * Returned as stored with any fraction kept, unlike the five truncating getters.
     */
    public String getTax() {
        return tax;
    }

    public String getUnit_count() {
        return unit_count;
    }

    public String getUse_type() {
        return use_type;
    }

    public String getVillage_gas_tax() {
        return village_gas_tax;
    }

    public void setAddress_code(String address_code) {
        this.address_code = address_code;
    }

    /**
     * Stores the raw string, so the field keeps its fraction; only getAmount strips it when
     * reading.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCurrent_counter_digit(String current_counter_digit) {
        this.current_counter_digit = current_counter_digit;
    }

    public void setCurrent_reading_date(String current_reading_date) {
        this.current_reading_date = current_reading_date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDebt_count(String debt_count) {
        this.debt_count = debt_count;
    }

    public void setDeduction_amount1000_rial(String deduction_amount1000_rial) {
        this.deduction_amount1000_rial = deduction_amount1000_rial;
    }

    public void setFile_number(String file_number) {
        this.file_number = file_number;
    }

    /**
     * Accepts any string, but a null stored here makes getGas_consumption_amount throw when it is
     * called.
     */
    public void setGas_consumption_amount(String gas_consumption_amount) {
        this.gas_consumption_amount = gas_consumption_amount;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public void setMeter_serial(String meter_serial) {
        this.meter_serial = meter_serial;
    }

    public void setOther_debt(String other_debt) {
        this.other_debt = other_debt;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public void setPrevious_counter_digit(String previous_counter_digit) {
        this.previous_counter_digit = previous_counter_digit;
    }

    public void setPrevious_reading_date(String previous_reading_date) {
        this.previous_reading_date = previous_reading_date;
    }

    public void setRemaining_amount1000_rial(String remaining_amount1000_rial) {
        this.remaining_amount1000_rial = remaining_amount1000_rial;
    }

    public void setRemaining_debt(String remaining_debt) {
        this.remaining_debt = remaining_debt;
    }

    public void setRemaining_previous_invoice(String remaining_previous_invoice) {
        this.remaining_previous_invoice = remaining_previous_invoice;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public void setStandard_consumption(String standard_consumption) {
        this.standard_consumption = standard_consumption;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public void setSubscription_number(String subscription_number) {
        this.subscription_number = subscription_number;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setUnit_count(String unit_count) {
        this.unit_count = unit_count;
    }

    public void setUse_type(String use_type) {
        this.use_type = use_type;
    }

    public void setVillage_gas_tax(String village_gas_tax) {
        this.village_gas_tax = village_gas_tax;
    }
}
