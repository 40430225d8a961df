package com.ellevio.mobilebanksina.model.room;

/**
 * A city (city table), keyed by the bank's own city id.
 */
public class CityRoom {

    public int id;
    public String name;
    public int stateId;

    /**
     * Takes every column, id first: the id is the bank's, not generated.
     */
    public CityRoom(int id, String name, int stateId) {
        this.id = id;
        this.name = name;
        this.stateId = stateId;
    }

    public String getName() {
        return name;
    }
}
