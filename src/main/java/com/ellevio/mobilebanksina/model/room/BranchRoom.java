package com.ellevio.mobilebanksina.model.room;

/**
 * A branch of the bank (branch table), keyed by the bank's own branch id. activity is the branch's
 * working state (0 to 3); longitude and latitude are decimal degrees as text, 0 when unknown.
 */
public class BranchRoom {

    public int id;
    public String name;
    public String address;
    public int code;
    public String managerName;
    public String telephone;
    public String fax;
    public String telephoneBank;
    public int activity;
    public String longitude;
    public String latitude;
    public int postalCode;
    public String zoneTitle;
    public boolean hasAniCard;
    public boolean hasQueueSystem;
    public int cityId;

    /**
     * Takes every column, id first: the id is the bank's, not generated.
     */
    public BranchRoom(int id, String name, String address, int code, String managerName, String telephone,
                      String fax, String telephoneBank, int activity, String longitude, String latitude,
                      int postalCode, String zoneTitle, boolean hasAniCard, boolean hasQueueSystem, int cityId) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.code = code;
        this.managerName = managerName;
        this.telephone = telephone;
        this.fax = fax;
        this.telephoneBank = telephoneBank;
        this.activity = activity;
        this.longitude = longitude;
        this.latitude = latitude;
        this.postalCode = postalCode;
        this.zoneTitle = zoneTitle;
        this.hasAniCard = hasAniCard;
        this.hasQueueSystem = hasQueueSystem;
        this.cityId = cityId;
    }

    public int getActivity() {
        return activity;
    }

    public String getAddress() {
        return address;
    }

    public int getCityId() {
        return cityId;
    }

    public int getCode() {
        return code;
    }

    public String getFax() {
        return fax;
    }

    public double getLatitude() {
        return toDegrees(latitude);
    }

    public double getLongitude() {
        return toDegrees(longitude);
    }

    public String getManagerName() {
        return managerName;
    }

    public String getName() {
        return name;
    }

    public int getPostalCode() {
        return postalCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public boolean isHasAniCard() {
        return hasAniCard;
    }

    public boolean isHasQueueSystem() {
        return hasQueueSystem;
    }

    /**
     * 0 when the text is missing or not a number.
     */
    private static double toDegrees(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
