package com.ellevio.mobilebanksina.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import net.idik.lib.cipher.so.CipherClient;

/**
 * This class wraps the AndroidKeyStore into
 * an encryptor/decrypter for strings.
 * <p>
 * On API 23 and above an AES/GCM key lives in the key store; below that an RSA key pair
 * protects a random AES key kept in shared preferences.
 */

public class KeystoreEncryptor {

    private static final String logTag = KeystoreEncryptor.class.getName();

    private final Context context;

    /**
     * Fixed IV used to decrypt GCM data that was stored without its own IV.
     * Its length is also the length of the random IV stored in front of newer data.
     */
    private final static byte[] gcmIv = {55, 54, 53, 52, 51, 50, 49, 48, 47, 46, 45, 44};

    /**
     * Serializes key creation, deletion and recreation so the alias and the preferences holding
     * the encrypted AES key change together.
     */
    private static final Object lock = new Object();

    /**
     * Creates a new KeystoreEncryptor using the given context to access the
     * shared preferences holding the encrypted key.
     *
     * @param context the application context
     */
    public KeystoreEncryptor(Context context) {
        this.context = context;
    }

    /**
     * Encrypts a string and returns the base 64 encoding
     *
     * @param data the data to be encrypted
     *
     */
    public String encrypt(String data)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // Ensure a key is present
        ensureKeyExists();

        // Validate we have data
        if (data == null) {
            throw new IllegalArgumentException("Data to be decrypted must be non null");
        }

        Cipher encryptCipher;

        // Stays null below API 23, so no IV is put in front of the CBC output after doFinal.
        byte[] iv = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Update for 23 and above
            encryptCipher = Cipher
                    .getInstance("AES/GCM/NoPadding");
            // Initialize with the encryption key and a fresh random initial value (iv)
            iv = new byte[gcmIv.length];
            // A fresh 12-byte IV for every call, so the same text never encrypts to the same
            // output. The key store accepts an IV chosen here only because the key is built with
            // setRandomizedEncryptionRequired(false).
            new SecureRandom().nextBytes(iv);
            encryptCipher.init(Cipher.ENCRYPT_MODE, getKeyStoreKey(),
                    new GCMParameterSpec(128, iv));

        } else {
            // Below API 23 the CBC IV is the first 16 bytes of the UTF-8 form of
            // CipherClient.aesiv(). If that form is shorter than 16 bytes, the constructor throws
            // IllegalArgumentException before any key is read.
            final IvParameterSpec ivParameterSpec =
                    new IvParameterSpec(CipherClient.aesiv().getBytes("UTF-8"),
                            0,
                            16);

            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING", "BC");

            // If the stored AES key can't be read or decrypted, the key store entry and the
            // preferences are both cleared so the next call generates a new key. This call still
            // fails with the original exception. Anything encrypted under the old key can no
            // longer be decrypted.
            try {
                encryptCipher.init(Cipher.ENCRYPT_MODE,
                        getAesKey(),
                        ivParameterSpec);
            } catch (InvalidKeyException | IOException | IllegalArgumentException e) {
                clearKeys();
                throw e;
            }
        }

        // Encrypt data into a cipher and encode to base 64
        byte[] encodedData = encryptCipher.doFinal(
                data.getBytes("UTF-8"));

        // Store the GCM iv in front of the encrypted data
        if (iv != null) {
            // On API 23 and above the layout is iv || ciphertext || 16-byte tag. Example: a 5-byte
            // string gives 12 + 5 + 16 = 33 bytes before Base64.
            byte[] withIv = new byte[iv.length + encodedData.length];
            System.arraycopy(iv, 0, withIv, 0, iv.length);
            System.arraycopy(encodedData, 0, withIv, iv.length, encodedData.length);
            encodedData = withIv;
        }
        // Base64.DEFAULT inserts line breaks; decrypt decodes with the same flag.
        return Base64.encodeToString(encodedData, Base64.DEFAULT);
    }

    /**
     * Decrypts base64 encoded data.
     *
     * @param encoded the encoded data to decrypt
     *
     */
    public String decrypt(String encoded)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // Ensure a key is present
        ensureKeyExists();

        // Validate we have data
        if (encoded == null) {
            throw new IllegalArgumentException("Data to be decrypted must be non null");
        }

        // Retrieve data from base 64 and decrypt using cipher
        byte[] dataToDecrypt = Base64.decode(encoded, Base64.DEFAULT);

        byte[] decrypted;

        Cipher decryptCipher;

        // The IV-prefixed layout is tried only when the data can hold a 12-byte IV plus a 16-byte
        // tag, that is at least 28 bytes. Shorter input goes straight to the fixed-IV path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && dataToDecrypt.length >= gcmIv.length + 16) {
            try {
                decryptCipher = Cipher
                        .getInstance("AES/GCM/NoPadding");
                // Initialize with the encryption key and the iv stored in front of the data
                decryptCipher.init(Cipher.DECRYPT_MODE, getKeyStoreKey(),
                        new GCMParameterSpec(128, dataToDecrypt, 0, gcmIv.length));
            } catch (InvalidKeyException | IOException e) {
                // As in encrypt, a key problem drops the keys so the next call regenerates them;
                // the exception is still rethrown.
                clearKeys();
                throw e;
            }

            // A tag mismatch is reported as AEADBadTagException, a subclass of
            // BadPaddingException. Data written without a prefixed IV therefore falls through to
            // the fixed-IV attempt, while other exceptions propagate.
            try {
                decrypted = decryptCipher.doFinal(dataToDecrypt, gcmIv.length,
                        dataToDecrypt.length - gcmIv.length);
                return new String(decrypted, "UTF-8");
            } catch (BadPaddingException e) {
                // Data stored without its own iv is decrypted with the fixed iv below
            }
        }

        // The second attempt decrypts the whole buffer with the fixed gcmIv on API 23 and above,
        // or with the CBC IV below. If this also fails, the exception reaches the caller.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Update for 23 and above
                decryptCipher = Cipher
                        .getInstance("AES/GCM/NoPadding");
                // Initialize with the encryption key and our initial value (iv)
                decryptCipher.init(Cipher.DECRYPT_MODE, getKeyStoreKey(),
                        new GCMParameterSpec(128, gcmIv));

            } else {
                final IvParameterSpec ivParameterSpec =
                        new IvParameterSpec(CipherClient.aesiv().getBytes("UTF-8"),
                                0,
                                16);

                decryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

                decryptCipher.init(Cipher.DECRYPT_MODE,
                        getAesKey(),
                        ivParameterSpec);
            }

        } catch (InvalidKeyException | IOException e) {
            clearKeys();
            throw e;
        }

        decrypted = decryptCipher.doFinal(dataToDecrypt);

        // Convert the encrypted data to a valid string
        return new String(decrypted, "UTF-8");
    }

    /**
     * This method tries to create a new AES key, using the AndroidKeyStore.
     *
     */
    protected void generateAesKey()
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchProviderException {
        KeyGenerator keyGenerator;

        keyGenerator = KeyGenerator
                .getInstance("AES", "AndroidKeyStore");

        // StrongBox is requested only on API 28 and above, and only when the device reports the
        // feature.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasStrongBox()) {
            initKeyWithStrongBox(keyGenerator);
        } else {
            initKeyWithoutStrongBox(keyGenerator);
        }

        keyGenerator.generateKey();
    }

    private void initKeyWithoutStrongBox(KeyGenerator keyGenerator)
            throws InvalidAlgorithmParameterException {
        // Changes the default locale for the whole process, not just for this call.
        Locale.setDefault(Locale.US);

        Calendar validFromCal = Calendar.getInstance();
        // The validity start is set 26 hours back, so a key generated now still counts as valid if
        // the device clock is later moved back by less than that.
        validFromCal.add(Calendar.HOUR_OF_DAY, -26);

        Calendar validToCal = Calendar.getInstance();
        validToCal.add(Calendar.YEAR, 99);

        // Both key specs must keep the same alias, GCM mode and no padding, or keys from the two
        // paths would not match the ciphers in encrypt and decrypt.
        // setRandomizedEncryptionRequired(false) is what lets encrypt supply its own IV; without
        // it, init in ENCRYPT_MODE with a GCMParameterSpec is rejected.
        keyGenerator
                .init(new KeyGenParameterSpec.Builder("hamrahBankSinaKeyNAME",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setKeyValidityStart(validFromCal.getTime())
                        .setKeyValidityEnd(validToCal.getTime())
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());
    }

    private void initKeyWithStrongBox(KeyGenerator keyGenerator)
            throws InvalidAlgorithmParameterException {

        Locale.setDefault(Locale.US);

        Calendar validFromCal = Calendar.getInstance();
        validFromCal.add(Calendar.HOUR_OF_DAY, -26);

        Calendar validToCal = Calendar.getInstance();
        validToCal.add(Calendar.YEAR, 99);

        // Same spec as initKeyWithoutStrongBox plus StrongBox backing; keep the two in step.
        keyGenerator
                .init(new KeyGenParameterSpec.Builder("hamrahBankSinaKeyNAME",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setKeyValidityStart(validFromCal.getTime())
                        .setKeyValidityEnd(validToCal.getTime())
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setIsStrongBoxBacked(true)
                        .setRandomizedEncryptionRequired(false)
                        .build());
    }

    /**
     * Deletes an entry in the key store
     *
     * @param keyStore the key store to delete the entry into
     */
    protected void deleteKey(KeyStore keyStore)
            throws KeyStoreException {
        // The preferences are cleared with the entry because below API 23 the stored AES key can
        // only be decrypted with this alias' RSA private key. A new pair would leave that stored
        // key unreadable.
        keyStore
                .deleteEntry("hamrahBankSinaKeyNAME");
        clearKeyPreferences();
    }

    /**
     * This method tries to create an RSA_ECB Key, using the AndroidKeyStore.
     *
     */
    private void createRsaKeyPair()
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
        Locale.setDefault(Locale.US);

        // The RSA pair is valid from now for 99 years, and its self-signed certificate uses serial
        // number 10.
        Calendar validFromCal = Calendar.getInstance();

        Calendar validToCal = Calendar.getInstance();
        validToCal.add(Calendar.YEAR, 99);

        KeyPairGeneratorSpec spec =
                new KeyPairGeneratorSpec.Builder(context)
                        .setAlias("hamrahBankSinaKeyNAME")
                        .setSubject(new X500Principal("CN=hamrahBankSinaKeyNAME"))
                        .setSerialNumber(BigInteger.TEN)
                        .setStartDate(validFromCal.getTime())
                        .setEndDate(validToCal.getTime())
                        .build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);

        generator.generateKeyPair();

        // The AES key is made after the pair because it is encrypted with the pair's public key.
        storeEncryptedKey();
    }

    /**
     * Creates a new entry in the key store for encrypting/decrypting data
     *
     */
    private void createKey()
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                generateAesKey();
            } else {
                createRsaKeyPair();
            }
        }
    }

    /**
     * Queries the key store to determine if there is a usable key.
     * If no key is found, a new one is generated; if the stored entry
     * is unusable, it is deleted and recreated.
     *
     */
    private void ensureKeyExists()
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
        // Ensure a key is present.  If bad data is encountered, key needs to be recreated.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        if (!keyStore
                .containsAlias("hamrahBankSinaKeyNAME")) {
            synchronized (lock) {
                if (!keyStore.containsAlias("hamrahBankSinaKeyNAME")) {
                    createKey();
                }
            }
        } else {
            // The entry counts as usable only if its type matches the API level. That means a
            // secret key on 23 and above, or a private key plus a non-empty stored AES key below
            // 23. An entry of the other type, as when a device moves from below 23 to 23 or above,
            // is replaced.
            boolean badData = true;

            try {
                KeyStore.Entry entry = keyStore.getEntry(
                        "hamrahBankSinaKeyNAME",
                        null);

                if (entry instanceof KeyStore.SecretKeyEntry
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    badData = false;
                }

                if (entry instanceof KeyStore.PrivateKeyEntry
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (!TextUtils.isEmpty(getStoredKeyString())) {
                        badData = false;
                    }
                }

            } catch (NullPointerException | UnrecoverableKeyException e) {
                Log.e(logTag, "Failed to get key store entry", e);
                badData = true;
            }

            // Recreate key if invalid/compromised
            if (badData) {
                // Replacing the key discards the preferences too, so data encrypted under the old
                // key can no longer be decrypted.
                synchronized (lock) {
                    deleteKey(keyStore);
                    createKey();
                }
            }
        }
    }

    /**
     * Clears all the keys. Any calls made to encrypt or decrypt
     * will require the key to be regenerated.
     *
     * The key store entry is deleted and the shared preferences holding
     * the encrypted key are cleared.
     */
    public void clearKeys()
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        synchronized (lock) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            deleteKey(keyStore);
        }
    }

    /**
     * Encrypts some bytes using RSA .
     */
    private byte[] rsaEncrypt(byte[] data)
            throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException,
            NoSuchPaddingException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

        keyStore.load(null);

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
                keyStore.getEntry("hamrahBankSinaKeyNAME",
                        null);
        // PKCS#1 v1.5 padding limits one block to the modulus size minus 11 bytes; the 16-byte key
        // fits in a single block.
        Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");

        inputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                outputStream, inputCipher);
        cipherOutputStream.write(data);
        cipherOutputStream.close();

        return outputStream.toByteArray();
    }

    /**
     * Decrypts some bytes using RSA
     */
    private byte[] rsaDecrypt(byte[] cipherText)
            throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException,
            NoSuchPaddingException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

        keyStore.load(null);

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
                keyStore.getEntry("hamrahBankSinaKeyNAME",
                        null);
        Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");

        output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(cipherText), output);
        // Reads the decrypted stream one byte at a time until -1, then copies the boxed bytes into
        // an array.
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;

        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i);
        }

        return bytes;
    }

    /**
     * Encrypts and saves a key to {@link SharedPreferences} if an encrypted key doesn't already
     * exist.
     */
    private void storeEncryptedKey()
            throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException,
            NoSuchPaddingException {
        // Save the encrypted version of the key in shared preferences
        SharedPreferences pref = context
                .getSharedPreferences("YOUR-EncryptedKeysSharedPreferences",
                        Context.MODE_PRIVATE);

        String encodedKey;

        // An existing value is kept, so the preferences must be cleared before a new key pair is
        // made, as deleteKey does. An old value would not decrypt under the new pair.
        if (pref.getString("ENCRYPTED_KEY_NAME", null) == null) {
            // Encrypt a random 16-byte key
            // 16 bytes from SecureRandom become an AES-128 key.
            byte[] cleartext = new byte[16];
            new SecureRandom().nextBytes(cleartext);

            byte[] encryptedKeyBytes = rsaEncrypt(cleartext);

            encodedKey = Base64.encodeToString(encryptedKeyBytes, Base64.DEFAULT);

            SharedPreferences.Editor edit = pref.edit();
            edit.putString("ENCRYPTED_KEY_NAME", encodedKey);
            // commit writes synchronously and returns false on failure. The key pair then exists
            // without a stored key, and the next ensureKeyExists sees the empty preference and
            // recreates both.
            boolean success = edit.commit();

            if (!success) {
                Log.e(logTag, "Saved keys unsuccessfully");
                throw new IOException("Could not save keys");
            }
            Log.d(logTag, "Saved keys successfully");
        }
    }

    /**
     * Decrypts the stored key and wraps its raw bytes as an AES key.
     */
    private Key getAesKey()
            throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException,
            NoSuchPaddingException {
        String encodedKey = getStoredKeyString();

        byte[] key;
        // Reported as InvalidKeyException so the callers' catch blocks clear the keys and the next
        // call regenerates them.
        if (TextUtils.isEmpty(encodedKey)) {
            throw new InvalidKeyException("Saved key missing from shared preferences");
        } else {
            // Decrypt the encoded key
            byte[] encryptedKeyBytes = Base64.decode(encodedKey, Base64.DEFAULT);
            key = rsaDecrypt(encryptedKeyBytes);
        }

        // The key length is whatever rsaDecrypt returns; the 16 bytes stored by storeEncryptedKey
        // give AES-128.
        return new SecretKeySpec(key, "AES");
    }

    private String getStoredKeyString() {
        // Read the encrypted version of the key from shared preferences
        SharedPreferences pref =
                context.getSharedPreferences("YOUR-EncryptedKeysSharedPreferences",
                        Context.MODE_PRIVATE);

        return pref.getString("ENCRYPTED_KEY_NAME", null);
    }

    /**
     * Clear the shared preferences
     */
    private void clearKeyPreferences() {
        SharedPreferences preferences =
                context.getSharedPreferences("YOUR-EncryptedKeysSharedPreferences",
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        boolean success = editor.clear()
                .commit();

        Log.d(logTag, String.format("Cleared secret key shared preferences `%s`", success));
    }

    /**
     * Does this device have StrongBox
     *
     * @return a boolean where true means StrongBox is available and false means it is not
     */
    private boolean hasStrongBox() {
        // Uses the application context from HamrahBankSinaApplication rather than the one passed
        // to the constructor.
        return HamrahBankSinaApplication.getAppContext()
                .getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
    }

    /**
     * KeyStore.getKey returns null when the alias is absent, so callers run ensureKeyExists first.
     */
    private Key getKeyStoreKey()
            throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        return keyStore.getKey("hamrahBankSinaKeyNAME",
                null);
    }
}
