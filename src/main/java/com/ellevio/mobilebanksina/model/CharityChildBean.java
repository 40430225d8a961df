/*
 * Immutable record of one charity entry: its title, description, identifiers, terminal and
 * acceptor values, and the id of the parent it belongs to. Every field is set in the constructor
 * and exposed only through getters.
 */
package com.ellevio.mobilebanksina.model;

public final class CharityChildBean {
    private String title;
    private String description;
    private String chrId;
    private String terminalId;
    private String acceptor;
    private String serviceId;
    /**
     * Nothing here checks parentId against any containing object; grouping entries by parent is
     * left to whoever builds the lists.
     */
    private String parentId;

    public CharityChildBean(String title, String description, String chrId, String terminalId,
                            String acceptor, String serviceId, String parentId) {
        this.title = title;
        this.description = description;
        this.chrId = chrId;
        this.terminalId = terminalId;
        this.acceptor = acceptor;
        this.serviceId = serviceId;
        this.parentId = parentId;
    }

    public String getAcceptor() {
        return acceptor;
    }

    public String getChrId() {
        return chrId;
    }

    public String getDescription() {
        return description;
    }

    public String getParentId() {
        return parentId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTitle() {
        return title;
    }
}
