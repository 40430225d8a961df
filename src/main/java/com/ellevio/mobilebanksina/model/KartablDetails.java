/*
 * Full detail of one kartabl item. It holds ids, amounts, the participating KartablUser entries,
 * permission flags, status and dates. No setter exists, so instances are filled reflectively, and
 * getServiceDetail turns the stored serviceDetail text into a KartablServiceDetail on demand.
 * Unlike Kartabl, the dates here use the Date type of this package instead of strings.
 */
package com.ellevio.mobilebanksina.model;

import com.google.gson.Gson;

@SuppressWarnings("CanBeFinal")
public class KartablDetails {
    private String kartablId;
    private String description;
    /**
     * Date here resolves to the package's own Date class, since no java.util import is present.
     */
    private Date lastStatusChangeDate;
    private KartablServiceName serviceName;
    /**
     * Raw JSON text, kept as a string rather than an object. Only getServiceDetail interprets it.
     */
    private String serviceDetail;
    private String amount;
    private String currency;
    private String sourceDeposit;
    /**
     * Array returned as is by its getter, so it may be null and is shared with the caller.
     */
    private KartablUser[] kartablUserBeans;
    /**
     * These six flags default to false when the source omits them. Each is exposed through its own
     * is-getter, for example approvable through isApprovable.
     */
    private boolean editable;
    private boolean executable;
    private boolean approvable;
    private boolean userAssignable;
    private boolean userRemovable;
    private boolean cancellable;
    private KartablStatus status;
    private Date creationDate;
    private Date expirationDate;

    public String getAmount() {
        return amount;
    }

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

    public KartablUser[] getKartablUserBeans() {
        return kartablUserBeans;
    }

    public Date getLastStatusChangeDate() {
        return lastStatusChangeDate;
    }

    /**
     * serviceDetail is stored as a raw String. Nothing is cached: each call creates a new Gson and
     * calls fromJson on that string with KartablServiceDetail.class, so repeated calls repeat that work.
     */
    public KartablServiceDetail getServiceDetail() {
        // Gson returns null for a null serviceDetail string and throws JsonSyntaxException for
        // malformed text, so a caller sees either null or that exception.
        return new Gson().fromJson(serviceDetail, KartablServiceDetail.class);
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

    public boolean isApprovable() {
        return approvable;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isExecutable() {
        return executable;
    }

    public boolean isUserAssignable() {
        return userAssignable;
    }

    public boolean isUserRemovable() {
        return userRemovable;
    }
}
