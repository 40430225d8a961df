/*
 * Describes one operator for internet packages: Persian and English names, a number-prefix string,
 * and arrays of allowed time and type labels. The getters return the arrays themselves, so callers
 * can modify shared contents. Any array is null when the source gave none.
 */
package com.ellevio.mobilebanksina.model;

@SuppressWarnings("CanBeFinal")
public class InternetPackagesItem {
    private String operatorFaName;
    private String operatorEnName;
    private String operatorPreNum;
    private InternetPackageTime[] packageTimeList;
    private InternetPackageType[] packageTypeList;

    public String getOperatorEnName() {
        return operatorEnName;
    }

    public String getOperatorFaName() {
        return operatorFaName;
    }

    public String getOperatorPreNum() {
        return operatorPreNum;
    }

    public InternetPackageTime[] getPackageTimeList() {
        return packageTimeList;
    }

    public InternetPackageType[] getPackageTypeList() {
        return packageTypeList;
    }
}
