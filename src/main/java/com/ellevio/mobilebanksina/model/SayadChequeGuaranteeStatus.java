/*
 * Defines the guarantee states a cheque can report and maps each one to a fixed Persian display
 * sentence through toString, so printing or concatenating a constant shows that sentence while
 * name() still gives the identifier.
 */
package com.ellevio.mobilebanksina.model;

public enum SayadChequeGuaranteeStatus {
    NO_GUARANTEE, IN_PROGRESS, EXPIRED, CONFIRMED_BY_ALL, REJECTED;

    @Override
    public String toString() {
        switch (this) {
            case EXPIRED:
                return "فرایند ضمانت ناتمام مانده و منقضی شده است.";
            case REJECTED:
                return "فرایند انجام ضمانت با عدم تایید بعضی از ضمانت کننده ها به اتمام رسیده است.";
            case IN_PROGRESS:
                return "فرایند ضمانت در حال انجام است.";
            case NO_GUARANTEE:
                return "بدون ضمانت";
            case CONFIRMED_BY_ALL:
                return "فرایند ضمانت به انجام رسیده است و توسط تمام ضمانت کننده ها تایید شده است.";
        }
        // Each current constant returns inside the switch, so this line is only reached by a
        // constant added without its own case.
        return "";
    }
}
