/*
 * Summary row of one kartabl item: numeric id, KartablServiceName, description, KartablStatus,
 * source deposit, and creation and expiration dates kept as plain strings. All values come in
 * through the single constructor and are only read back. The enum fields show Persian labels when
 * turned into text, because both enums override toString.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class Kartabl {

    private int id;
    private KartablServiceName serviceName;
    private String description;
    private KartablStatus status;
    private String sourceDeposit;
    private String creationDate;
    private String expirationDate;

    /**
     * Nothing here validates the arguments. Null enums or date strings are stored unchanged, and
     * the two dates are not compared or parsed.
     */
    public Kartabl(int id, KartablServiceName serviceName, String description, KartablStatus status, String sourceDeposit, String creationDate, String expirationDate) {
        this.id = id;
        this.serviceName = serviceName;
        this.description = description;
        this.status = status;
        this.sourceDeposit = sourceDeposit;
        this.creationDate = creationDate;
        this.expirationDate = expirationDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getDescription() {
        return description;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public int getId() {
        return id;
    }

    public KartablServiceName getServiceName() {
        return serviceName;
    }

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public KartablStatus getStatus() {
        return status;
    }
}
