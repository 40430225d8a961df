package com.ellevio.mobilebanksina.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.idik.lib.cipher.so.CipherClient;

/**
 * Keyed ciphers behind AppUtils.encryptWithDeviceKey (encrypt) and the legacy path of Encryptor
 * (encryptAes / decryptAes).
 */
public final class CipherHelper {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Printable ASCII, from space to '~': the alphabet encrypt works on. */
    private static final int FIRST = 0x20;
    private static final int RANGE = 0x7F - FIRST;

    private static final int IV_LENGTH = 16;

    private CipherHelper() {
    }

    /**
     * Enciphers the printable ASCII characters of text with a keystream drawn from SHA-256 of the
     * key and a block counter: character c at position i becomes (k[i] - c) mod 95, other
     * characters stay. The mapping is its own inverse, so encrypt(key, encrypt(key, text)) gives
     * text back, and the result stays printable.
     */
    public static String encrypt(String key, String text) throws NoSuchAlgorithmException {
        byte[] keyBytes = key.getBytes(UTF8);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        StringBuilder out = new StringBuilder(text.length());
        byte[] block = new byte[0];
        for (int i = 0; i < text.length(); i++) {
            if (i % 32 == 0) {
                int n = i / 32;
                sha256.update(keyBytes);
                sha256.update(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
                block = sha256.digest();
            }
            char c = text.charAt(i);
            if (c >= FIRST && c < FIRST + RANGE) {
                int k = (block[i % 32] & 0xFF) % RANGE;
                c = (char) (FIRST + (k - (c - FIRST) + RANGE) % RANGE);
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * AES-256/CBC with the fixed IV of CipherClient.aesiv(); the key is SHA-256 of keyStr. Returns Base64 of IV and
     * ciphertext.
     */
    public static String encryptAes(String keyStr, String data) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // The IV is this installation's fixed one, so equal data under one key give equal text.
        byte[] iv = Arrays.copyOf(CipherClient.aesiv().getBytes(UTF8), IV_LENGTH);
        byte[] sealed = aes(Cipher.ENCRYPT_MODE, keyStr, iv, data.getBytes(UTF8));
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Reverses encryptAes. Data shorter than one IV, or sealed under another key, throws
     * BadPaddingException or IllegalBlockSizeException.
     */
    public static String decryptAes(String keyStr, String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] raw = Base64.decode(encrypted, Base64.NO_WRAP);
        if (raw.length <= IV_LENGTH) {
            throw new IllegalBlockSizeException("too short");
        }
        byte[] iv = Arrays.copyOf(raw, IV_LENGTH);
        byte[] sealed = Arrays.copyOfRange(raw, IV_LENGTH, raw.length);
        return new String(aes(Cipher.DECRYPT_MODE, keyStr, iv, sealed), UTF8);
    }

    private static byte[] aes(int mode, String keyStr, byte[] iv, byte[] input) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(keyStr.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        try {
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        } catch (InvalidAlgorithmParameterException e) {
            // A 16-byte IV never raises this for AES/CBC.
            throw (InvalidKeyException) new InvalidKeyException(e.getMessage()).initCause(e);
        }
        return cipher.doFinal(input);
    }
}
