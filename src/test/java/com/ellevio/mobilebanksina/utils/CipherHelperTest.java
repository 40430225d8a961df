package com.ellevio.mobilebanksina.utils;

import org.junit.Test;

import java.security.GeneralSecurityException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * CipherHelper: the keyed cipher behind AppUtils.encryptWithDeviceKey is its own inverse, and the
 * AES of Encryptor's legacy path gives back what it sealed under the same key only.
 */
public class CipherHelperTest {

    @Test
    public void encryptUndoesItself() throws Exception {
        String plain = "https://127.0.0.1:8443";
        String hidden = CipherHelper.encrypt("device-key", plain);
        assertNotEquals(plain, hidden);
        assertNotEquals(hidden, CipherHelper.encrypt("other-key", plain));
        assertEquals(plain, CipherHelper.encrypt("device-key", hidden));
        assertEquals("سینا", CipherHelper.encrypt("device-key", "سینا"));
    }

    @Test
    public void aesOpensWithTheSameKeyOnly() throws Exception {
        String sealed = CipherHelper.encryptAes("db-key", "1234");
        assertNotEquals(sealed, CipherHelper.encryptAes("db-key", "1234"));
        assertEquals("1234", CipherHelper.decryptAes("db-key", sealed));
        try {
            assertNotEquals("1234", CipherHelper.decryptAes("other-key", sealed));
        } catch (GeneralSecurityException expected) {
            // a wrong key mostly breaks the padding
        }
    }
}
