/*
 * Holds a response made of a reference id, a source IBAN, a currency, status text and a
 * description, plus a list of TransferAutoPayaTransaction entries. The class has only getters and
 * no setters or constructor, so nothing in it assigns the fields, and each getter returns null
 * until they are filled.
 */
package com.ellevio.mobilebanksina.model;

import java.util.List;

public class TransferAutoPayaResponse
{
    private String currency;
    private String referenceId;
    private String sourceIbanNumber;
    private String status;
    private List<TransferAutoPayaTransaction> transactions;
    private String transferDescription;

    public String getCurrency()
    {
        return currency;
    }

    public String getReferenceId()
    {
        return referenceId;
    }

    public String getSourceIbanNumber()
    {
        return sourceIbanNumber;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen through this
     * object; the result can be null.
     */
    public List<TransferAutoPayaTransaction> getTransactions()
    {
        return transactions;
    }

    public String getTransferDescription()
    {
        return transferDescription;
    }
}
