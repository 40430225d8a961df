/*
 * A generic log row with a generated id, a description, a date kept as text and five free text
 * columns. Each column is an ORMLite field that defaults to an empty string.
 */
package com.ellevio.mobilebanksina.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public final class LogRepo implements Serializable {
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField(defaultValue = "")
    String description;
    @DatabaseField(defaultValue = "")
    String date;
    @DatabaseField(defaultValue = "")
    String field1;
    @DatabaseField(defaultValue = "")
    String field2;
    @DatabaseField(defaultValue = "")
    String field3;
    @DatabaseField(defaultValue = "")
    String field4;
    @DatabaseField(defaultValue = "")
    String field5;

    /**
     * ORMLite uses this constructor to create instances while it reads rows.
     */
    LogRepo() {

    }
}
