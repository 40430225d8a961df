/*
 * Describes one internet package offered for an operator: id, name, price, SIM type, duration and
 * active/obsolete flags. No constructor or setter assigns the fields, so they keep their defaults
 * unless filled reflectively, for example by a JSON library.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class InternetPackage {

    /**
     * Boxed Long, so it is null when the source gives no id, unlike the primitive fields, which
     * default to 0 or false.
     */
    private Long intId;
    private boolean isObsolete;
    private int operatorId;
    private String name;
    private String price;
    private String simCardType;
    private boolean isActive;
    private int durationInHours;

    public int getDurationInHours() {
        return durationInHours;
    }

    public Long getIntId() {
        return intId;
    }

    public String getName() {
        return name;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public String getPrice() {
        return price;
    }

    public String getSimCardType() {
        return simCardType;
    }

    /**
     * Autoboxes the primitive field, so the Boolean returned is never null and is false when
     * nothing was set.
     */
    public Boolean isActive() {
        return isActive;
    }

    public Boolean isObsolete() {
        return isObsolete;
    }
}
