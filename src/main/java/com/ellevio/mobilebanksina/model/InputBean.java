/*
 * Mutable request holder gathering every possible input for a service call in one object. A
 * ServiceType and a CardAuthorizeParamsBean sit next to bill, payment, phone, amount, card, email,
 * token, terminal, reservation-time and destination strings. Callers either fill it all through
 * the long constructor or start from the empty one and use setters. Each field is then read back
 * through its getter.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public final class InputBean {
    private ServiceType serviceType;
    private CardAuthorizeParamsBean cardAuthorizeParamsBean;
    private String BillID;
    private String PaymentID;
    /**
     * Several fields begin with a capital letter. Their getters and setters still use the usual
     * camel-case names, for example getAmount for Amount. Anything that maps by field name, such
     * as JSON keys, sees the capitalised names.
     */
    private String PhoneNumber, Amount, Pan, email, token, terminalNumber, startReserveDateTime, destination;


    /**
     * Leaves every field null; only the values set afterwards are present.
     */
    public InputBean() {
    }

    /**
     * Twelve arguments, eleven of them next to another argument of the same type. Swapping two
     * neighbouring Strings, for example phoneNumber and amount, compiles without complaint, so
     * keep call sites in this exact order.
     */
    public InputBean(ServiceType serviceType, CardAuthorizeParamsBean cardAuthorizeParamsBean, String billID, String paymentID, String phoneNumber, String amount, String pan, String email, String token, String terminalNumber, String startReserveDateTime, String destination) {
        this.serviceType = serviceType;
        this.cardAuthorizeParamsBean = cardAuthorizeParamsBean;
        BillID = billID;
        PaymentID = paymentID;
        PhoneNumber = phoneNumber;
        Amount = amount;
        Pan = pan;
        this.email = email;
        this.token = token;
        this.terminalNumber = terminalNumber;
        this.startReserveDateTime = startReserveDateTime;
        this.destination = destination;
    }

    public String getAmount() {
        return Amount;
    }

    public String getBillID() {
        return BillID;
    }

    public CardAuthorizeParamsBean getCardAuthorizeParamsBean() {
        return cardAuthorizeParamsBean;
    }

    public String getDestination() {
        return destination;
    }

    public String getEmail() {
        return email;
    }

    public String getPan() {
        return Pan;
    }

    public String getPaymentID() {
        return PaymentID;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public String getStartReserveDateTime() {
        return startReserveDateTime;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }

    /**
     * token has no setter in this class. Once an instance exists, its token can only come from
     * this constructor's argument.
     */
    public String getToken() {
        return token;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setBillID(String billID) {
        BillID = billID;
    }

    public void setCardAuthorizeParamsBean(CardAuthorizeParamsBean cardAuthorizeParamsBean) {
        this.cardAuthorizeParamsBean = cardAuthorizeParamsBean;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPan(String pan) {
        Pan = pan;
    }

    public void setPaymentID(String paymentID) {
        PaymentID = paymentID;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setStartReserveDateTime(String startReserveDateTime) {
        this.startReserveDateTime = startReserveDateTime;
    }

    public void setTerminalNumber(String terminalNumber) {
        this.terminalNumber = terminalNumber;
    }
}
