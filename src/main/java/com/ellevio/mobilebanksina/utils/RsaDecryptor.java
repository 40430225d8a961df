/*
 * Decrypts Base64 RSA ciphertext with the private key stored under "hamrahBankSinaKeyNAME" in the
 * Android key store. decrypt picks an RSA/ECB/PKCS1Padding cipher from a provider chosen by API
 * level. It gets the key through getPrivateKey, which first checks isKeyPresent and then loads the
 * store again, and it reads the plaintext out byte by byte. Failures are logged through
 * AppUtils.logException and become a null or false result rather than being thrown.
 */
package com.ellevio.mobilebanksina.utils;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public final class RsaDecryptor {

    private Context context;

    public RsaDecryptor(Context context) {
        this.context = context;
    }

    /**
     * True when the alias resolves to any key. A null store from loadKeyStore makes getKey throw
     * NullPointerException inside the try, which is logged and gives false.
     */
    public static boolean isKeyPresent() {
        try {
            KeyStore keyStore = loadKeyStore();

            return (keyStore.getKey("hamrahBankSinaKeyNAME",
                    null) != null);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return (false);
    }

    private PrivateKey getPrivateKey() {
        try {
            if (isKeyPresent()) {
                KeyStore keyStore = loadKeyStore();

                Key key = keyStore.getKey("hamrahBankSinaKeyNAME",
                        null);

                // The cast throws ClassCastException if the key under the alias is not a
                // PrivateKey; the catch below then makes the method return null.
                return ((PrivateKey) key);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return (null);
    }

    /**
     * Returns null instead of throwing when the store can't be obtained or loaded; callers depend
     * on their own catch blocks to handle that null.
     */
    private static KeyStore loadKeyStore() {
        KeyStore result = null;

        try {
            result = KeyStore.getInstance("AndroidKeyStore");
            result.load(null);
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return (result);
    }

    public String decrypt(String encodedData) {
        String decryptedData = null;

        try {
            final Cipher cipher;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
                        "AndroidKeyStoreBCWorkaround");
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
                        "AndroidOpenSSL");
            }

            // A null key from getPrivateKey makes init fail, and the catch below then leaves the
            // result null.
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());

            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(
                            Base64
                                    .decode(encodedData,
                                            Base64.DEFAULT)),
                    cipher);
            final ArrayList<Byte> values = new ArrayList<>();

            int nextByte;

            // read returns -1 only at end of stream; bytes go into a list because the plaintext
            // length is unknown until then.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            final byte[] bytes = new byte[values.size()];

            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            decryptedData = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Null when any step failed, including Base64 decoding of malformed input.
        return (decryptedData);
    }

}
