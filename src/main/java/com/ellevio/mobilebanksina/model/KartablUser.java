/*
 * One participant in a kartabl item: id, active flag, name, role, gender, the last action with its
 * date and note. Fields have no setters and are filled reflectively, for example as elements of
 * KartablDetails' user array. Enum fields render as Persian labels through their overridden
 * toString.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class KartablUser {
    private String userId;
    private boolean activeUser;
    private String name;
    private KartablUserRole role;
    private KartablUserGender gender;
    /**
     * Uses the package's own Date type, like KartablDetails.
     */
    private Date lastActionDate;
    private KartablUserLastAction lastAction;
    private String lastActionNote;

    public KartablUserGender getGender() {
        return gender;
    }

    public KartablUserLastAction getLastAction() {
        return lastAction;
    }

    public Date getLastActionDate() {
        return lastActionDate;
    }

    public String getLastActionNote() {
        return lastActionNote;
    }

    public String getName() {
        return name;
    }

    public KartablUserRole getRole() {
        return role;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Primitive field, so false when the source omitted it.
     */
    public boolean isActiveUser() {
        return activeUser;
    }
}
