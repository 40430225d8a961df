/*
 * Role a user holds on a kartabl item, each shown as a Persian label.
 */
package com.ellevio.mobilebanksina.model;

public enum KartablUserRole {
    CREATOR, APPROVER, EXECUTOR;

    @Override
    public String toString() {
        switch (this) {
            case CREATOR:
                return "ثبت کننده";
            case APPROVER:
                return "تایید کننده";
            case EXECUTOR:
                return "اجرا کننده";
        }
        // Reached only by a constant added without its own case.
        return "";
    }
}
