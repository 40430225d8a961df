/*
 * Holds one entry of a TransferAutoPayaResponse: amount, IBAN, owner name, description, factor
 * number, id, issue date, problem type and status, exposed only through getters. Amount and status
 * are plain Strings, so callers must parse the amount before doing arithmetic and compare the
 * status as text.
 */
package com.ellevio.mobilebanksina.model;

public class TransferAutoPayaTransaction
{
    private String amount;
    private String description;
    private String factorNumber;
    private String ibanNumber;
    private String id;
    /**
     * This file imports no Date and java.lang has none, so this is the Date type of the model
     * package, not java.util.Date.
     */
    private Date issueDate;
    private String ownerName;
    private String problemType;
    private String status;

    public String getAmount()
    {
        return amount;
    }

    public String getDescription()
    {
        return description;
    }

    public String getFactorNumber()
    {
        return factorNumber;
    }

    public String getIbanNumber()
    {
        return ibanNumber;
    }

    public String getId()
    {
        return id;
    }

    public Date getIssueDate()
    {
        return issueDate;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public String getProblemType()
    {
        return problemType;
    }

    public String getStatus()
    {
        return status;
    }
}
