package net.idik.lib.cipher.so;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.utils.CipherHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Stand-in for {@code net.idik.lib.cipher.so.CipherClient}, the class a build plugin generates to
 * hide the app's own strings in a native library (not served by Maven Central). It hands out this
 * machine's own settings, never a value of the product: the bank stand-in's address (from
 * {@code bank.port} of stubs/settings.properties), the pins of its certificate
 * (target/bank/pins.properties, made at build time) and the made-up keys of
 * stubs/settings.properties. Both files are read relative to the working directory (the project
 * root for tests and the start). Each value comes in the hidden form the app's callers undo with
 * AppUtils.encryptWithDeviceKey: CipherHelper.encrypt under the device key of the app's native
 * library.
 */
public final class CipherClient {

    private static final String SETTINGS = "stubs/settings.properties";
    private static final String PINS = "target/bank/pins.properties";

    private static Properties settings;
    private static Properties pins;

    private CipherClient() {
    }

    public static String wsbase() {
        return hide(bankAddress());
    }

    public static String branchbase() {
        return hide(bankAddress());
    }

    public static String certpin1() {
        return hide(pin("certpin1"));
    }

    public static String certpin2() {
        return hide(pin("certpin2"));
    }

    public static String certpin3() {
        return hide(pin("certpin3"));
    }

    public static String db_key() {
        return hide(setting("db_key"));
    }

    public static String aesiv() {
        return hide(setting("aesiv"));
    }

    public static String releasesign() {
        return hide(setting("releasesign"));
    }

    public static String releasesignmd5() {
        return hide(setting("releasesignmd5"));
    }

    private static String bankAddress() {
        return "https://127.0.0.1:" + setting("bank.port");
    }

    /**
     * Before the build has made the stand-in's certificate there is no pin: "sha256/" with an
     * empty hash, which CertificatePinner accepts and no certificate matches.
     */
    private static synchronized String pin(String name) {
        if (pins == null) {
            pins = load(PINS, false);
        }
        return pins.getProperty(name, "sha256/").trim();
    }

    private static synchronized String setting(String name) {
        if (settings == null) {
            settings = load(SETTINGS, true);
        }
        // A system property of the same name overrides the file, e.g. another bank.port.
        String value = System.getProperty(name, settings.getProperty(name));
        if (value == null) {
            throw new IllegalStateException(name + " is missing from " + SETTINGS);
        }
        return value.trim();
    }

    private static Properties load(String path, boolean required) {
        Properties properties = new Properties();
        File file = new File(path);
        if (!file.isFile()) {
            if (required) {
                throw new IllegalStateException(file.getAbsolutePath() + " not found");
            }
            return properties;
        }
        try (InputStream in = new FileInputStream(file)) {
            properties.load(new InputStreamReader(in, Charset.forName("UTF-8")));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath(), e);
        }
        return properties;
    }

    private static String hide(String plain) {
        try {
            return CipherHelper.encrypt(HamrahBankSinaApplication.getInstance().random(), plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
