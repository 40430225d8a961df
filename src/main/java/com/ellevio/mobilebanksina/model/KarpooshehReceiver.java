/*
 * Holds a receiver's name, family, national id and personality type as strings. No constructor or
 * setter assigns them, so values arrive reflectively, for example through Gson parsing of
 * KartablServiceDetail.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class KarpooshehReceiver {
    private String name;
    private String family;
    private String nationalId;
    private String personalityType;

    public String getFamily() {
        return family;
    }

    public String getName() {
        return name;
    }

    public String getNationalId() {
        return nationalId;
    }

    public String getPersonalityType() {
        return personalityType;
    }
}
