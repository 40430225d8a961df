package com.ellevio.mobilebanksina.model;

/**
 * The owner of a card or deposit number: the owner's name and the bank that holds it.
 */
public class CardOrDepOwnerBean {

    private String panDepOwnerName;
    private String panDepOwnerBank;

    public String getPanDepOwnerBank() {
        return panDepOwnerBank;
    }

    public String getPanDepOwnerName() {
        return panDepOwnerName;
    }
}
