/*
 * Mutable holder for one cheque's details, filled through setters and read back through matching
 * getters with no validation or conversion. Amounts, identifiers and codes stay as strings.
 * Status, media, type, lock, guarantee and personality values use enums whose toString gives
 * Persian labels for display. Three separate lists of SayyadChequeHolder hold the parties. Each
 * list setter stores the reference it is given, and each getter returns that same reference, so an
 * edit made on either side is shared.
 */
package com.ellevio.mobilebanksina.model;

import java.util.List;

public class SayyadCheque {
    /**
     * Kept as text, so no parsing, rounding or overflow happens here, and any arithmetic must
     * parse it first.
     */
    private String amount;
    private String bankCode;
    private SayadChequeBlockStatus blockStatus;
    private String branchCode;
    private SayadChequeMedia chequeMedia;
    private SayadChequeStatus chequeStatus;
    private SayyadChequeType chequeType;
    private String currency;
    private String description;
    private SayyadChequeDueDate dueDate;
    private SayadChequeGuaranteeStatus guaranteeStatus;
    /**
     * The holders, receivers and sayyadHolders lists are never merged or compared here, so callers
     * decide which of them to fill and which to read.
     */
    private List<SayyadChequeHolder> holders;
    /**
     * Holds the two-state lock enum rather than a boolean, so a locked check means comparing
     * against IS_LOCKED.
     */
    private SayadChequeLockStatus locked;
    /**
     * name, nationalId, personalityType and pervasiveId repeat the fields of SayyadChequeHolder at
     * cheque level and are set independently of every holder list.
     */
    private String name;
    private String nationalId;
    private SayyadPersonalityType personalityType;
    private String pervasiveId;
    private List<SayyadChequeHolder> receivers;
    private String sayadId;
    private List<SayyadChequeHolder> sayyadHolders;
    /**
     * serialNumber and seriesNumber are two separate strings, each with its own setter, and
     * neither is derived from the other or from sayadId.
     */
    private String serialNumber;
    private String seriesNumber;
    private String sourceIban;

    public String getAmount() {
        return amount;
    }

    public String getBankCode() {
        return bankCode;
    }

    public SayadChequeBlockStatus getBlockStatus() {
        return blockStatus;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public SayadChequeMedia getChequeMedia() {
        return chequeMedia;
    }

    public SayadChequeStatus getChequeStatus() {
        return chequeStatus;
    }

    public SayyadChequeType getChequeType() {
        return chequeType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public SayyadChequeDueDate getDueDate() {
        return dueDate;
    }

    public SayadChequeGuaranteeStatus getGuaranteeStatus() {
        return guaranteeStatus;
    }

    /**
     * Returns the stored reference, which is null until setHolders runs, so code that iterates it
     * should check for null first; the same holds for getReceivers and getSayyadHolders.
     */
    public List<SayyadChequeHolder> getHolders() {
        return holders;
    }

    public SayadChequeLockStatus getLocked() {
        return locked;
    }

    public String getName() {
        return name;
    }

    public String getNationalId() {
        return nationalId;
    }

    public SayyadPersonalityType getPersonalityType() {
        return personalityType;
    }

    public String getPervasiveId() {
        return pervasiveId;
    }

    public List<SayyadChequeHolder> getReceivers() {
        return receivers;
    }

    public String getSayadId() {
        return sayadId;
    }

    public List<SayyadChequeHolder> getSayyadHolders() {
        return sayyadHolders;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public String getSourceIban() {
        return sourceIban;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBlockStatus(SayadChequeBlockStatus blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setChequeMedia(SayadChequeMedia chequeMedia) {
        this.chequeMedia = chequeMedia;
    }

    public void setChequeStatus(SayadChequeStatus chequeStatus) {
        this.chequeStatus = chequeStatus;
    }

    public void setChequeType(SayyadChequeType chequeType) {
        this.chequeType = chequeType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDate(SayyadChequeDueDate dueDate) {
        this.dueDate = dueDate;
    }

    public void setGuaranteeStatus(SayadChequeGuaranteeStatus guaranteeStatus) {
        this.guaranteeStatus = guaranteeStatus;
    }

    /**
     * Stores the caller's list without copying it, so later changes to that list show up here;
     * setReceivers and setSayyadHolders behave the same way.
     */
    public void setHolders(List<SayyadChequeHolder> holders) {
        this.holders = holders;
    }

    public void setLocked(SayadChequeLockStatus locked) {
        this.locked = locked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public void setPersonalityType(SayyadPersonalityType personalityType) {
        this.personalityType = personalityType;
    }

    public void setPervasiveId(String pervasiveId) {
        this.pervasiveId = pervasiveId;
    }

    public void setReceivers(List<SayyadChequeHolder> receivers) {
        this.receivers = receivers;
    }

    public void setSayadId(String sayadId) {
        this.sayadId = sayadId;
    }

    public void setSayyadHolders(List<SayyadChequeHolder> sayyadHolders) {
        this.sayyadHolders = sayyadHolders;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public void setSourceIban(String sourceIban) {
        this.sourceIban = sourceIban;
    }
}
