/*
 * Holds the server URLs: the two base URLs pass through AppUtils.encryptWithDeviceKey once at
 * class load, and each endpoint appends a fixed path.
 */
package com.ellevio.mobilebanksina;

import com.ellevio.mobilebanksina.utils.AppUtils;

import net.idik.lib.cipher.so.CipherClient;

public final class ServerEndpoints {

    public static final String wsBaseUrl = AppUtils.encryptWithDeviceKey(CipherClient.wsbase());
    public static final String branchBaseUrl = AppUtils.encryptWithDeviceKey(CipherClient.branchbase());

    /**
     * Every endpoint derives from a base evaluated above it, so declaration order matters.
     */
    public static final String smsGlobalUrl = wsBaseUrl + "/smsrecieverV3/global";
    public static final String smsCheckVersionUrl = wsBaseUrl + "/smsrecieverV3/checkVersion";
    public static final String publicServiceUrl = wsBaseUrl + "/publicserviceV2.0/";
    public static final String mobileBaseUrl = branchBaseUrl + "/Mobile/";
}
