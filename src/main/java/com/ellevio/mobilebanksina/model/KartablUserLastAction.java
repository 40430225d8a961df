/*
 * Last action a kartabl user took, each rendered by toString as a Persian label naming the action
 * and the role that performs it. NO_ACTION stands for nothing having been done yet.
 */
package com.ellevio.mobilebanksina.model;

public enum KartablUserLastAction {
    CREATE, APPROVE, DENY, CANCEL, EXECUTE, NO_ACTION;

    @Override
    public String toString() {
        switch (this) {
            case CREATE:
                return "ثبت - انجام توسط ثبت کننده";
            case APPROVE:
                return "تایید - انجام توسط تایید کننده";
            case DENY:
                return "رد - انجام توسط تایید کننده";
            case CANCEL:
                return "غو - انجام توسط ثبت کننده یا اجرا کننده";
            case EXECUTE:
                return "اجرا - انجام توسط اجرا کننده";
            case NO_ACTION:
                return "نامشخص - عملیاتی انجام نگرفته است";
        }
        // Fallback required by Java after the switch statement; every current constant returns
        // before reaching it.
        return "";
    }
}
