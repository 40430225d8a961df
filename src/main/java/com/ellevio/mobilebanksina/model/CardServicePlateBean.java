package com.ellevio.mobilebanksina.model;

/**
 * Request of the card service for the unpaid road tolls of a vehicle, by its plate number.
 */
public class CardServicePlateBean {

    private String plateNumber;

    public CardServicePlateBean(String plateNumber) {
        this.plateNumber = plateNumber;
    }
}
