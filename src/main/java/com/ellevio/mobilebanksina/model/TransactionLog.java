/*
 * Stores a log entry, a description and a type stamped with PersianDate's current day, as an
 * ORMLite table row.
 */
package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.utils.PersianDate;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * transaction log data model class
 */

@DatabaseTable
@Deprecated
public final class TransactionLog {

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(canBeNull = false)
    String date;

    @DatabaseField
    String description;

    @DatabaseField
    String type;

    /**
     * ORMLite uses this no-argument constructor when it loads rows.
     */
    TransactionLog() {
    }

    public TransactionLog(String description, String type) {
        // The trailing space is part of the stored date, so string comparisons must allow for it.
        this.date = new PersianDate().getToday() + " ";
        this.description = description;
        this.type = type;
    }

    public String getDate() {return date;}

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
