/*
 * Holds one statement entry in one of two forms. One is a full transfer record built by the long
 * constructor. The other is a title-and-type entry built by the two-argument constructor. Only
 * dayNumber, note, title and type have setters; roomId is public and can be written directly.
 * Nothing in this class assigns xmlGrDate.
 */
package com.ellevio.mobilebanksina.model;

public class TransactionHistoryStatement {
    private String sourceNumber;
    private String sourceBank;
    private String sourceOwnerName;
    private Double transferAmount;
    private String date;
    private String referenceNumber;
    private String balance;
    private String description;
    private String transferType;
    private String destinationOwnerName;
    private String destinationNumber;
    private String destinationBank;
    private Date xmlGrDate;
    private String dayNumber;
    private String title;
    private int type;
    private String note;
    /**
     * This field is public, so callers can change it without the getter.
     */
    public int roomId;
    private String dateInMillSecond;
    private String serial;
    private String dateStr;

    /**
     * Many adjacent String parameters mean a swapped argument still compiles. Callers must follow
     * this parameter order, where dateStr comes right after date, not the field order.
     */
    public TransactionHistoryStatement(int roomId, String sourceNumber, String sourceBank,
            String sourceOwnerName, Double transferAmount, String date, String dateStr, String referenceNumber,
            String balance, String description, String transferType, String destinationOwnerName,
            String destinationNumber, String destinationBank, String dayNumber, String title,
            int type, String note, String dateInMillSecond, String serial) {
        this.roomId = roomId;
        this.sourceNumber = sourceNumber;
        this.sourceBank = sourceBank;
        this.sourceOwnerName = sourceOwnerName;
        this.transferAmount = transferAmount;
        this.date = date;
        this.dateStr = dateStr;
        this.referenceNumber = referenceNumber;
        this.balance = balance;
        this.description = description;
        this.transferType = transferType;
        this.destinationOwnerName = destinationOwnerName;
        this.destinationNumber = destinationNumber;
        this.destinationBank = destinationBank;
        this.dayNumber = dayNumber;
        this.title = title;
        this.type = type;
        this.note = note;
        this.dateInMillSecond = dateInMillSecond;
        this.serial = serial;
    }

    /**
     * All other fields keep their defaults: roomId is 0, transferAmount is null (so
     * getTransferAmount returns ""), and the strings are null.
     */
    public TransactionHistoryStatement(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getBalance() {
        return balance;
    }

    public String getDate() {
        return date;
    }

    public String getDateInMillSecond() {
        return dateInMillSecond;
    }

    public String getDateStr() {
        return dateStr;
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getDestinationBank() {
        return destinationBank;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public String getDestinationOwnerName() {
        return destinationOwnerName;
    }

    public String getNote() {
        return note;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getSerial() {
        return serial;
    }

    public String getSourceBank() {
        return sourceBank;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    /**
     * This returns the sourceOwnerName field.
     */
    public String getSourceOwner() {
        return sourceOwnerName;
    }

    public String getTitle() {
        return title;
    }

    public String getTransferAmount() {
        // A missing amount returns an empty string instead of "null".
        if (transferAmount == null) {
            return "";
        }
        // intValue truncates toward zero, so 1500.9 gives "1500" and -2.7 gives "-2". Values
        // outside the int range saturate at Integer.MAX_VALUE or MIN_VALUE.
        return String.valueOf(transferAmount.intValue());
    }

    public String getTransferType() {
        return transferType;
    }

    public int getType() {
        return type;
    }

    public Date getXmlGrDate() {
        return xmlGrDate;
    }

    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

}
