/*
 * Accept or reject choice whose toString gives a Persian display label rather than the constant
 * name.
 */
package com.ellevio.mobilebanksina.model;

public enum AcceptReject {

    accept, reject;

    @Override
    public String toString() {
        switch (this) {
            case accept:
                return "تایید";
            case reject:
                return "عدم تایید";
        }
        return "";
    }
}
