/*
 * Pairs a TransactionLogType with a string value in public mutable fields.
 */
package com.ellevio.mobilebanksina.model;

public final class TransactionLogBean {

    public TransactionLogType type;
    public String value;

    public TransactionLogBean(TransactionLogType type, String value) {
        this.type = type;
        this.value = value;
    }
}
