/*
 * Checks the app and device on a low-priority background task and reports the first problem found
 * through a callback. The checks cover package integrity, signing certificate, root, debug state
 * and runtime hooking, and end with emulator detection. They run in a fixed else-if order, so only
 * the earliest failure is reported, and when nothing is found the callback is not called. Each
 * private check either returns a boolean or, for the emulator, passes a listener to
 * EmulatorDetector; several of them log and swallow their own exceptions.
 */
package com.ellevio.mobilebanksina.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;

import com.device.emulator.detector.EmulatorDetector;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.idik.lib.cipher.so.CipherClient;

public final class SecurityChecker {

    //region Public Classes
    public enum SecurityErrorType {
        EMULATOR,
        ROOTED,
        SIGNATURE,
        DEBUGGABLE,
        HOOKED,
        /**
         * Reported only when the CRC and signature check in isDexAndResIntact fails.
         */
        ALL
    }

    /**
     * Receives the single failing type; in the emulator case it is called from inside
     * EmulatorDetector's listener rather than directly from the task.
     */
    public interface SecurityCheckCallback {
        void onCheckResult(SecurityErrorType errorType);
    }
    //endregion

    //region Methods
    public static void runAllChecks(final Context context, final SecurityCheckCallback callback) {
        // All checks run inside the submitted task, so runAllChecks returns before any result
        // exists.
        Tasks.submitLow(new PriorityTask() {
            @Override
            public void run() {
                // The chain stops at the first failure; moving a check changes which type is
                // reported when several fail at once.
                if (!isDexAndResIntact(context)) {
                    callback.onCheckResult(SecurityErrorType.ALL);
                } else if (!isSignatureValid(context)) {
                    callback.onCheckResult(SecurityErrorType.SIGNATURE);
                } else if (isRooted(context)) {
                    callback.onCheckResult(SecurityErrorType.ROOTED);
                } else if (isDebuggable(context)) {
                    callback.onCheckResult(SecurityErrorType.DEBUGGABLE);
                } else if (isHooked(context)) {
                    callback.onCheckResult(SecurityErrorType.HOOKED);
                } else {
                    // The emulator result comes through a listener and is reported only when true.
                    // A false result, or an exception caught in checkEmulator, leaves the callback
                    // uncalled.
                    checkEmulator(context, new EmulatorDetector.OnEmulatorDetectorListener() {
                        @Override
                        public void onResult(boolean isEmulator) {
                            if (isEmulator) {
                                callback.onCheckResult(SecurityErrorType.EMULATOR);
                            }
                        }
                    });
                }
            }
        });
    }

    private static void checkEmulator(final Context context, final EmulatorDetector.OnEmulatorDetectorListener callback) {
        try {
            EmulatorDetector.with(context).detect(callback);
        }
        catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    private static boolean isDexAndResIntact(final Context context) {
        // Both expected CRCs arrive as strings; Long.parseLong throws NumberFormatException on
        // non-numeric text, and nothing here catches it.
        long dexCrc = Long.parseLong(HamrahBankSinaApplication.getInstance().dexCrc());
        long resCrc = Long.parseLong(HamrahBankSinaApplication.getInstance().resCrc());

        IntegrityVerifier integrity = new IntegrityVerifier(context);
        integrity.setExpectedCrcs(new long[]{dexCrc, resCrc});
        integrity.setExpectedSignatures(new String[]{AppUtils.encryptWithDeviceKey(CipherClient.releasesignmd5())});
        integrity.setStrictMode(false);
        integrity.setLogOnly(false);

        try {
            // Only IntegrityException maps to false; any other exception from verify leaves this
            // method.
            integrity.verify();
            return true;
        } catch (IntegrityVerifier.IntegrityException e) {
            return false;
        }
    }

    private static boolean isRooted(final Context context) {
        try {
            RootBeer rootBeer = new RootBeer(context);

            return rootBeer.isRooted();
        } catch (Exception ex) {
            // An exception from RootBeer is logged and treated as not rooted, letting the later
            // checks run.
            AppUtils.logException(ex);
            return false;
        }
    }

    private static String sha1Hex(byte[] bytes)
            throws NoSuchAlgorithmException {
        // Returns the SHA-1 digest as uppercase hex: 20 bytes give 40 characters.
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(bytes);
        return toHex(digest.digest());
    }

    private static boolean isSignatureValid(final Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;

            // Every signing certificate is hashed and one match is enough. A null signatures array
            // throws inside the try and ends as false.
            for (Signature signature : signatures) {
                byte[] rawCert = signature.toByteArray();

                String sig = sha1Hex(rawCert);

                // The comparison is exact and case-sensitive, so the expected text must be in the
                // uppercase form toHex produces.
                if (AppUtils.encryptWithDeviceKey(CipherClient.releasesign()).equals(sig)) {
                    return true;
                }
            }
        }
        catch (Exception ex) {
            AppUtils.logException(ex);
        }

        return false;
    }

    private static String toHex(byte[] bytes) {
        final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking to 0–255 keeps a negative byte from shifting into a huge index. Example:
            // byte -91 becomes 165; 165 >>> 4 is 10, giving 'A', and 165 & 0xF is 5, giving '5',
            // so the pair is "A5".
            int b = bytes[i] & 0xFF;
            chars[(i * 2)] = HEX_CHARS[(b >>> 4)];
            chars[(i * 2 + 1)] = HEX_CHARS[(b & 0xF)];
        }

        return new String(chars);
    }

    /**
     * An exception in either check is logged and the next check is tried; false is returned only
     * if neither check reports debugging.
     */
    private static boolean isDebuggable(final Context context)
    {
        try {
            // A debuggable manifest flag returns true straight away; the connected-debugger test
            // runs only when the flag is clear or reading it failed.
            if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                return true;
            }
        }
        catch (Exception ex) {
            AppUtils.logException(ex);
        }
        try {
            return Debug.isDebuggerConnected();
        }
        catch (Exception ex) {
            AppUtils.logException(ex);
        }

        return false;
    }

    private static boolean isFridaServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 300 running services are listed. Names are lowercased with Locale.ROOT so
        // matching does not depend on the device language.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(300);

        boolean fridaNames = false;
        if (runningServices != null) {
            for (int i = 0; i < runningServices.size(); i++) {
                String fridaService = runningServices.get(i).process.toLowerCase(Locale.ROOT);
                if (fridaService.contains("fridaserver") || fridaService.contains("frida-server") ||
                        fridaService.contains("frida-gadget") || fridaService.contains("frida-agent")) {
                    // The loop does not stop at a match; the result stays true once set.
                    fridaNames = true;
                    AppUtils.logDebug("hook 16");
                }
            }
        }

        return fridaNames;
    }

    /**
     * Four phases run in turn, each in its own try: installed package names, the current call
     * stack, the libraries mapped into this process, and running service names. An exception in
     * one phase is logged and the next phase runs; the first match returns true.
     */
    private static boolean isHooked(final Context context) {
        try {
            List packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (Object app : packages) {
                ApplicationInfo appInfo = (ApplicationInfo) app;
                // Exact package names are tested first, then any name containing the lowercase
                // text in the last test.
                if(appInfo.packageName.equals("de.robv.android.xposed.installer")) {
                    AppUtils.logDebug("hook 1");
                    return true;
                }
                else if(appInfo.packageName.equals("com.saurik.substrate")) {
                    AppUtils.logDebug("hook 2");
                    return true;
                }
                else if(appInfo.packageName.equals("mobi.acpm.inspeckage")) {
                    AppUtils.logDebug("hook 3");
                    return true;
                }
                else if(appInfo.packageName.equals("com.devadvance.rootcloak2")) {
                    AppUtils.logDebug("hook 4");
                    return true;
                }
                else if(appInfo.packageName.equals("com.vivek.xposedpokemon")) {
                    AppUtils.logDebug("hook 5");
                    return true;
                }
                else if(appInfo.packageName.equals("ds.cpuoverlay")) {
                    AppUtils.logDebug("hook 6");
                    return true;
                }
                else if (appInfo.packageName.toLowerCase(Locale.ROOT).contains("xposed")) {
                    AppUtils.logDebug("hook 7");
                    return true;
                }
            }
        }
        catch(Exception error) {
            AppUtils.logException(error);
        }

        try {
            // The exception is thrown only to capture the current stack; the catch block always
            // runs and holds the last three phases.
            throw new Exception("blah");
        }
        catch (Exception error) {
            try {
                StackTraceElement[] elements = error.getStackTrace();
                int zygoteInitCount = 0;
                for (StackTraceElement element : elements) {
                    // A second ZygoteInit frame in the same stack counts as a hook; the first is
                    // only counted.
                    if (element.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                        zygoteInitCount++;
                        if (zygoteInitCount == 2) {
                            AppUtils.logDebug("hook 8");
                            return true;
                        }
                    }
                    else if (element.getClassName().equals("com.saurik.substrate.MS$2") &&
                            element.getMethodName().equals("invoked")) {
                        AppUtils.logDebug("hook 9");
                        return true;
                    }
                    else if (element.getClassName().equals("de.robv.android.xposed.XposedBridge") &&
                            element.getMethodName().equals("main")) {
                        AppUtils.logDebug("hook 10");
                        return true;
                    }
                    else if (element.getClassName().equals("de.robv.android.xposed.XposedBridge") &&
                            element.getMethodName().equals("handleHookedMethod")) {
                        AppUtils.logDebug("hook 11");
                        return true;
                    }
                    else if (element.getClassName().toLowerCase(Locale.ROOT).contains("frida")) {
                        AppUtils.logDebug("hook 12");
                        return true;
                    }
                }
            }
            catch(Exception ex) {
                AppUtils.logException(ex);
            }

            try {
                Set libs = new HashSet();
                // Reads this process's memory map. Each line ending in .so or .jar contributes its
                // path, the text after the last space, and the set drops repeats.
                String mapsFile = "/proc/" + android.os.Process.myPid() + "/maps";
                BufferedReader reader = new BufferedReader(new FileReader(mapsFile));
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        if (line.endsWith(".so") || line.endsWith(".jar")) {
                            // Example: for "7f00-7f10 r-xp 00000000 fd:00 12 /system/lib/libc.so"
                            // the last space precedes the path, so only "/system/lib/libc.so" is
                            // kept; a line with no space gives index 0 and is kept whole.
                            int n = line.lastIndexOf(" ") + 1;
                            line = line.substring(n);
                            libs.add(line);
                        }
                    }

                    Iterator itr = libs.iterator();
                    while (itr.hasNext()) {
                        line = (String) itr.next();
                        if (line.contains("com.saurik.substrate")) {
                            AppUtils.logDebug("hook 13");
                            return true;
                        }
                        if (line.contains("XposedBridge.jar")) {
                            AppUtils.logDebug("hook 14");
                            return true;
                        }
                        if (line.toLowerCase(Locale.ROOT).contains("frida")) {
                            AppUtils.logDebug("hook 15");
                            return true;
                        }
                    }

                } finally {
                    // The reader is closed even when a match returns early from inside the loop.
                    reader.close();
                }
            }
            catch(Exception ex) {
                AppUtils.logException(ex);
            }

            try {
                // The service scan's result becomes the method's result, whether true or false.
                return isFridaServiceRunning(context);
            }
            catch(Exception ex) {
                AppUtils.logException(ex);
            }
        }

        // Reached only when the service scan throws, since the throw above is always caught and
        // that branch otherwise returns.
        return false;
    }
    //endregion
}
