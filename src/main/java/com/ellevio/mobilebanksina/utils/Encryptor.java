/*
 * Chooses how stored secrets are decrypted and moves them from an AES scheme keyed through
 * AppUtils.encryptWithDeviceKey to KeystoreEncryptor on API 23 and above. The constructor reads
 * the secure preferences once and fixes two final flags, one for bank data and one for public
 * data. While a flag is true, the matching decrypt method still uses the older scheme. The
 * matching migrate method re-encrypts the values and clears the preference only after every step
 * succeeds. Because the flags are final, an instance keeps its choice after migrating, and only a
 * new Encryptor reflects the cleared preference.
 */
package com.ellevio.mobilebanksina.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.model.room.CardRoom;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class Encryptor {

    //region Private Fields
    private Context context;
    private KeystoreEncryptor keyStoreCipher;
    private final boolean shouldMigrateBankData;
    private final boolean shouldMigratePublicData;
    //endregion

    //region Constructors
    public Encryptor(Context context) {
        this.context = context;
        keyStoreCipher = new KeystoreEncryptor(context);
        // With no stored username there is nothing to migrate, so false is written at once. After
        // that, a username saved later does not switch migration on, because the true default
        // applies only while the key is absent.
        String userBank = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("BANK_USERNAME", "");

        if (userBank.length() == 0)
            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_MB", false).commit();

        // Example: key absent, username stored and API 23 give true; the same preferences on API
        // 22 give false, so below M this flag is always false.
        shouldMigrateBankData = (HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_MB", true)
                && userBank.length() > 0)
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;

        String userMobile = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("MOBILE", "");

        // Same rule as for the username, keyed on the stored mobile number and its own preference
        // key.
        if (userMobile.length() == 0)
            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_PUBLIC", false).commit();

        shouldMigratePublicData = (HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_PUBLIC", true)
                && userMobile.length() > 0)
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }
    //endregion

    //region Methods
    private String legacyDecrypt(String encryptedData, String keyStr) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Derives the AES key from keyStr the same way encrypt and the pre-M branch of
        // encryptForMigration do, so text they produce is read back here.
        return CipherHelper.decryptAes(AppUtils.encryptWithDeviceKey(keyStr), encryptedData);
    }

    /**
     * Encrypts with the given key (the database's), the same way on every API level and with the
     * same IV each time, so equal values give equal stored text and rows can be looked up by it.
     */
    public String encrypt(String data, String keyStr) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return CipherHelper.encryptAes(AppUtils.encryptWithDeviceKey(keyStr), data);
    }

    /**
     * Always takes the older path, whatever the flags or API level, matching encrypt.
     */
    public String decrypt(String encryptedData, String keyStr) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return legacyDecrypt(encryptedData, keyStr);
    }

    public String decryptBankData(String encryptedData, String keyStr) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // While migration is pending, stored bank values are still in the older format.
        if (shouldMigrateBankData) {
            return legacyDecrypt(encryptedData, keyStr);
        }

        // From API 23 on, once migration is done, values are read back through the keystore
        // cipher.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return keyStoreCipher.decrypt(encryptedData);
        }
        else {
            // Below API 23 the flag is always false, so this branch serves every read on those
            // devices.
            return legacyDecrypt(encryptedData, keyStr);
        }
    }

    /**
     * Re-encrypts each bank secret with the keystore cipher in a fixed order. Any failure returns
     * at once and leaves the flag set, so the next Encryptor resumes from the step that failed.
     */
    public void migrateBankData() {
        if (shouldMigrateBankData) {
            // step is the number of the last finished step, 0 before the first run. It is read
            // once, so each block below compares against the value from the start of this call.
            int step = HamrahBankSinaApplication.getInstance().getSecurePreferences().getInt("SECURITY_MIGRATION_MB_STEP", 0);
            try {
                // Migrate fingerPrintKey
                String fingerPrintKey = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "");

                // An empty fingerprint value is skipped without writing step 1; the next block
                // still advances the counter to 2.
                if (step < 1 && fingerPrintKey.length() > 0) {
                    // The stored value is first opened with RsaDecryptor. keyStr is passed as null
                    // because the flag is only true on API 23 and above, where encryptForMigration
                    // uses the keystore cipher and ignores it.
                    RsaDecryptor decryptor = new RsaDecryptor(context);
                    String fingerPrintKeyDecrypted = decryptor.decrypt(fingerPrintKey);
                    // The new value and the step number go through one editor so they are saved
                    // together.
                    SharedPreferences.Editor editor = HamrahBankSinaApplication.getInstance().getSecurePreferences().edit();
                    editor.putString("FINGER_PRINT", encryptForMigration(fingerPrintKeyDecrypted, null));
                    editor.putInt("SECURITY_MIGRATION_MB_STEP", 1);
                    editor.apply();
                }
            } catch (Exception error) {
                AppUtils.logException(error);
                return;
            }

            try {
                String username = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("BANK_USERNAME", "");
                // The value read through BankService is handed back to its migrate method; the
                // step counter moves on only if that call does not throw.
                if (step < 2 && username.length() > 0)
                    BankService.getInstance(context).migrateBankUsername(BankService.getInstance(context).readBankUsername());
                // The counter advances even when no username is stored, so an empty value is not
                // revisited.
                if (step < 2)
                    HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putInt("SECURITY_MIGRATION_MB_STEP", 2).commit();
            } catch (Exception error) {
                AppUtils.logDebug("SecurityMigration:1" + error.getMessage() + " " + error.getCause());
                AppUtils.logException(error);
                return;
            }

            try {
                String mobile2 = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("MOBILE2", "");
                if (step < 3 && mobile2.length() > 0)
                    BankService.getInstance(context).migrateMobile2(BankService.getInstance(context).readMobile2());
                if (step < 3)
                    HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putInt("SECURITY_MIGRATION_MB_STEP", 3).commit();
            } catch (Exception error) {
                AppUtils.logDebug("SecurityMigration:4" + error.getMessage() + " " + error.getCause());
                AppUtils.logException(error);
                return;
            }

            try {
                String customerNumber = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NUMBER", "");
                if (step < 4 && customerNumber.length() > 0)
                    BankService.getInstance(context).migrateCustomerNumber(BankService.getInstance(context).readCustomerNumber());
                if (step < 4)
                    HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putInt("SECURITY_MIGRATION_MB_STEP", 4).commit();
            } catch (Exception error) {
                AppUtils.logDebug("SecurityMigration:2" + error.getMessage() + " " + error.getCause());
                AppUtils.logException(error);
                return;
            }

            try {
                // Cards have no step number of their own: the loop runs whenever the first four
                // steps are done and the flag is still set.
                List<CardRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().select();
                if (cards != null && cards.size() != 0) {
                    for (CardRoom card : cards) {
                        // Only non-empty fields are converted. Each is read with
                        // AppUtils.decryptDbValue and written back through the keystore path, and
                        // the row is updated even when neither field changed.
                        if (card.getCvv2() != null && !card.getCvv2().equals("")) {
                            String cvv2 = encryptForMigration(AppUtils.decryptDbValue(card.getCvv2()), null);
                            card.setCvv2(cvv2);
                        }

                        if (card.getExpireDate() != null && !card.getExpireDate().equals("")) {
                            String expireDate = encryptForMigration(AppUtils.decryptDbValue(card.getExpireDate()), null);
                            card.setExpireDate(expireDate);
                        }

                        HamrahBankSinaApplication.getInstance().getDatabase().cardDao().update(card);
                    }
                }
            } catch (Exception error) {
                AppUtils.logDebug("SecurityMigration:7 " + error.getMessage() + " " + error.getCause());
                AppUtils.logException(error);
                return;
            }

            // Reached only when every block above finished without throwing. This instance's final
            // flag stays true, so its decryptBankData still takes the older path.
            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_MB", false).apply();
        }
    }

    public String decryptPublicData(String encryptedData, String keyStr) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (shouldMigratePublicData) {
            return legacyDecrypt(encryptedData, keyStr);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return keyStoreCipher.decrypt(encryptedData);
        }
        else {
            return legacyDecrypt(encryptedData, keyStr);
        }
    }

    public void migratePublicData() {
        // There is one step only, with no step counter: a failure returns before the flag is
        // cleared, so the whole step runs again next time.
        if (shouldMigratePublicData) {
            try {
                String mobile = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("MOBILE", "");
                if (mobile.length() > 0)
                    BankService.getInstance(context).migrateMobile(BankService.getInstance(context).readMobile());
            } catch (Exception error) {
                AppUtils.logDebug("SecurityMigration:3" + error.getMessage() + " " + error.getCause());
                AppUtils.logException(error);
                return;
            }

            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_PUBLIC", false).apply();
        }
    }

    public String encryptForMigration(String dataToEncrypt, String keyStr) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        AppUtils.logDebug("SecurityMigration");
        // On API 23 and above keyStr is ignored and the keystore cipher encrypts; below that the
        // older AES path with the derived key is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return keyStoreCipher.encrypt(dataToEncrypt);
        }
        else {
            return CipherHelper.encryptAes(AppUtils.encryptWithDeviceKey(keyStr), dataToEncrypt);
        }
    }
    //endregion
}
