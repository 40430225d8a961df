package com.ellevio.mobilebanksina.model;

/**
 * Brief details of the logged-in customer; the screens show the first entry.
 */
public class CustomerBriefDetail {

    private CustomerBriefDetailInfoBean[] customerBriefDetailInfoBeans;

    public CustomerBriefDetailInfoBean[] getCustomerBriefDetailInfoBeans() {
        return customerBriefDetailInfoBeans;
    }

    /**
     * National code (ssn), full name and customer number (cif) of one customer.
     */
    public static class CustomerBriefDetailInfoBean {

        private String ssn;
        private String name;
        private String cif;

        public String getCif() {
            return cif;
        }

        public String getName() {
            return name;
        }

        public String getSsn() {
            return ssn;
        }
    }
}
