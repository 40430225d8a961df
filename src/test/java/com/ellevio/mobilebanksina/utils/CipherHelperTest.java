/*
 * Round-trips a URL through CipherHelper.encrypt to show that a second call with the same key
 * restores the input and that a different key gives different output.
 */
package com.ellevio.mobilebanksina.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * CipherHelper: the keyed cipher behind AppUtils.encryptWithDeviceKey is its own inverse.
 */
public class CipherHelperTest {

    @Test
    public void encryptUndoesItself() throws Exception {
        String plain = "https://127.0.0.1:8443";
        String hidden = CipherHelper.encrypt("device-key", plain);
        assertNotEquals(plain, hidden);
        assertNotEquals(hidden, CipherHelper.encrypt("other-key", plain));
        assertEquals(plain, CipherHelper.encrypt("device-key", hidden));
        // Persian text is expected to come back unchanged.
        assertEquals("سینا", CipherHelper.encrypt("device-key", "سینا"));
    }
}
