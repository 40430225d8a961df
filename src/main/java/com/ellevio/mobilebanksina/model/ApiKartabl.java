/*
 * Value holder whose fields are all final: each is set once by the constructor and read back
 * through a getter, with no setters or derived values.
 */
package com.ellevio.mobilebanksina.model;

public class ApiKartabl {
    private final String kartablId;
    private final String serviceName;
    private final String description;
    private final String currency;
    private final String status;
    private final String sourceDeposit;
    private final Date creationDate;
    private final Date expirationDate;
    private final Date lastStatusChangeDate;

    /**
     * Arguments are stored without null or format checks. Six String parameters and three Date
     * ones share types, so swapping two in a call, such as status and sourceDeposit, compiles
     * silently and mixes up the values.
     */
    public ApiKartabl(String kartablId, String serviceName, String description, String currency, String status,
                      String sourceDeposit, Date creationDate, Date expirationDate, Date lastStatusChangeDate) {
        this.kartablId = kartablId;
        this.serviceName = serviceName;
        this.description = description;
        this.currency = currency;
        this.status = status;
        this.sourceDeposit = sourceDeposit;
        this.creationDate = creationDate;
        this.expirationDate = expirationDate;
        this.lastStatusChangeDate = lastStatusChangeDate;
    }

    /**
     * Returns the same Date reference that was passed to the constructor.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getKartablId() {
        return kartablId;
    }

    public Date getLastStatusChangeDate() {
        return lastStatusChangeDate;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public String getStatus() {
        return status;
    }
}
