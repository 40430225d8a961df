package com.ellevio.mobilebanksina.model;

/**
 * Kind of a bill, read from the type digit of its bill id (see AppUtils.getBillType).
 */
public enum BillType {
    WATER, POWER, GAS, TELECOMMUNICATIONS, MOBILE, MUNICIPALITY, TAX, CAR, UNKNOWN
}
