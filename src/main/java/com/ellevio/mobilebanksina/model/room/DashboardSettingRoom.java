package com.ellevio.mobilebanksina.model.room;

import com.ellevio.mobilebanksina.utils.AppUtils;

/**
 * One item of the dashboard (dashboardsetting table): a deposit, card or loan shown on it, or one
 * of its service buttons. type holds a Type name; number is the deposit number or PAN encrypted
 * with AppUtils.encryptDbValue, the loan number, or the service's number; desc is the label shown
 * with it; selected tells whether the item is shown.
 */
public class DashboardSettingRoom {

    public int id;
    public String type;
    public String number;
    public String desc;
    public boolean selected;

    /**
     * Takes every column but id, in table order.
     */
    public DashboardSettingRoom(String type, String number, String desc, boolean selected) {
        this.type = type;
        this.number = number;
        this.desc = desc;
        this.selected = selected;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    /**
     * The number in plain text (a value that was stored unencrypted comes back as stored).
     */
    public String getNumber() {
        return AppUtils.decryptDbValue(number);
    }

    /**
     * null when the stored name is missing or unknown.
     */
    public Type getType() {
        try {
            return Type.valueOf(type);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * What a dashboard item stands for.
     */
    public enum Type {
        DEPOSIT, CARD, LOAN, SERVICE
    }
}
