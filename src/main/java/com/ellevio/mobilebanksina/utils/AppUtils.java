/*
 * Static helpers for a banking app: they build and check bank identifiers (IBANs, card numbers,
 * bill and payment ids, national codes), format and mask amounts, cards, plates and dates, and
 * build the app's dialogs, toasts, notifications, sharing and PDF export. Dialogs made by
 * createDialog on a SpeechInputActivity are stored as that activity's tracked dialog, and
 * dismissDialog closes and clears only that stored dialog, so the two calls work as a pair. The
 * typeface fields and the bank lookup tables are static caches that fill on first use and then
 * last for the process. The export and screenshot paths render views into bitmaps, write them to
 * files and hand FileProvider URIs to other apps through intents.
 */
package com.ellevio.mobilebanksina.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gata.gatatts.CGataTTS;
import com.google.ar.core.ArCoreApk;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.TransactionLogBeanAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogTextAdapter;
import com.ellevio.mobilebanksina.adapter.VoiceCommandAdapter;
import com.ellevio.mobilebanksina.activity.PushNotificationDialogActivity;
import com.ellevio.mobilebanksina.activity.SpeechInputActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.ActionRegistry;
import com.ellevio.mobilebanksina.listener.IndexCallback;
import com.ellevio.mobilebanksina.listener.RefreshCallback;
import com.ellevio.mobilebanksina.listener.RetryCallback;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.BillType;
import com.ellevio.mobilebanksina.model.PFMNotification;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.TransactionLogType;
import com.ellevio.mobilebanksina.model.VoiceCommandBean;
import com.ellevio.mobilebanksina.model.room.TransactionHistoryStatementRoom;
import com.ellevio.mobilebanksina.service.PushNotificationHandler;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.idik.lib.cipher.so.CipherClient;

import static android.view.View.GONE;

/**
 * Holds only static members and nested helper types, and the final modifier blocks subclassing.
 */
public final class AppUtils {

    /**
     * Typeface cache filled lazily by getSansTypeface and reused afterwards; the getters do no
     * locking, so the first load is not guarded against concurrent callers.
     */
    static private Typeface sansTypeface;
    static private Typeface sansBoldTypeface;
    static private Typeface btitrTypeface;
    static private Typeface btrafficTypeface;

    /**
     * Pairs of bank name and three-digit IBAN bank code, left null until getBankNameFromIban first
     * calls initBankCodes.
     */
    private static ArrayList<Pair<String, String>> bankCodes;
    /**
     * Pairs of bank name and six-digit card prefix, left null until getBankNameFromCard first
     * calls initBankBins; one name can appear with several prefixes.
     */
    private static ArrayList<Pair<String, String>> bankBins;
    private static boolean loaded;

    /**
     * Builds a 26-character IBAN from a dash-separated account number and returns "-" when the
     * input cannot be parsed. The result starts with IR and two check digits, then the bank code
     * 059 and the zero-padded account digits.
     */
    static public String generateIban(String accNo) {
        String iban = "-";
        try {
            // Needs at least four numeric parts; fewer parts raise ArrayIndexOutOfBoundsException,
            // non-digits raise NumberFormatException, and both fall through to the catch, leaving
            // "-".
            String[] accns = accNo.split("-");

            // Pads the four parts to widths 5, 3, 8 and 3, which gives 19 digits. For example
            // "12-345-6789-1" becomes "00012" + "345" + "00006789" + "001" =
            // "0001234500006789001".
            String accReq = String.format(Locale.US,"%05d%03d%08d%03d",
                    Integer.parseInt(accns[0]),
                    Integer.parseInt(accns[1]),
                    Integer.parseInt(accns[2]),
                    Integer.parseInt(accns[3]));

            // Follows the mod-97 IBAN check: the bank code and account digits come first, then the
            // country letters as numbers (I=18, R=27) and two zero check digits, all parsed as one
            // large BigDecimal because the value overflows long.
            BigDecimal big1 = new BigDecimal("059" + accReq + "182700");
            BigDecimal big2 = new BigDecimal("97");
            BigDecimal big3 = new BigDecimal("98");

            // The check digits are 98 minus the remainder mod 97, so they always fall between 2
            // and 98; %02d keeps a result such as 5 at two characters ("05").
            BigDecimal result = big3.subtract(big1.remainder(big2));
            // Puts the two check digits right after "IR" and before "059", so the bank code sits
            // at indexes 4 to 6, which is where isSinaIban and getBankNameFromIban look for it.
            iban = "IR" + String.format(Locale.US,"%02d", Integer.parseInt(result.toString())) + "059" + accReq;
        }
        catch (Exception ex) {
            // Any failure leaves iban at its "-" default, so callers receive "-" rather than an
            // exception.
            logError(ex);
        }
        return iban;
    }

    /**
     * Accepts only strings of exactly 26 characters whose bank code at indexes 4 to 6 is "059",
     * the same code generateIban writes. The country prefix and check digits are not verified.
     */
    static public boolean isSinaIban(String iban) {
        if (iban == null || iban.length() != 26) {
            return false;
        }
        String code = iban.substring(4, 7);
        return code.equals("059");
    }

    /**
     * Accepts only 16-character strings starting with the prefix 639346, which is also listed in
     * initBankBins. Spaces or other separators make the length test fail.
     */
    static public boolean isSinaCard(String cardNo) {
        if (cardNo == null || cardNo.length() != 16) {
            return false;
        }
        String code = cardNo.substring(0, 6);
        return code.equals("639346");
    }

    /**
     * Zero-pads each field of an "h:m:s" string, so "7:5:3" becomes "07:05:03". Fewer than three
     * fields raises ArrayIndexOutOfBoundsException and non-numeric fields raise
     * NumberFormatException; neither is caught.
     */
    static public String formatTime(String time) {

        String[] times = time.split(":");
        return padTwoDigits(Integer.parseInt(times[0])) + ":" + padTwoDigits(Integer.parseInt(times[1])) + ":" + padTwoDigits(Integer.parseInt(times[2]));
    }

    /**
     * Two-digit plate series codes 01..34 map to Persian letters or words and 51..76 to A..Z. Codes in between,
     * "00" or any other string give "?".
     */
    static public String plateLetterForCode(String code) {
        if (code == null)
            return "?";
        if (code.equals("01")) {
            return "الف";
        } else if (code.equals("02")) {
            return "ب";
        } else if (code.equals("03")) {
            return "پ";
        } else if (code.equals("04")) {
            return "ت";
        } else if (code.equals("05")) {
            return "ث";
        } else if (code.equals("06")) {
            return "ج";
        } else if (code.equals("07")) {
            return "چ";
        } else if (code.equals("08")) {
            return "ح";
        } else if (code.equals("09")) {
            return "خ";
        } else if (code.equals("10")) {
            return "د";
        } else if (code.equals("11")) {
            return "ذ";
        } else if (code.equals("12")) {
            return "ر";
        } else if (code.equals("13")) {
            return "ز";
        } else if (code.equals("14")) {
            return "ژ";
        } else if (code.equals("15")) {
            return "س";
        } else if (code.equals("16")) {
            return "ش";
        } else if (code.equals("17")) {
            return "ص";
        } else if (code.equals("18")) {
            return "ض";
        } else if (code.equals("19")) {
            return "ط";
        } else if (code.equals("20")) {
            return "ظ";
        } else if (code.equals("21")) {
            return "ع";
        } else if (code.equals("22")) {
            return "غ";
        } else if (code.equals("23")) {
            return "ف";
        } else if (code.equals("24")) {
            return "ق";
        } else if (code.equals("25")) {
            return "ک";
        } else if (code.equals("26")) {
            return "گ";
        } else if (code.equals("27")) {
            return "ل";
        } else if (code.equals("28")) {
            return "م";
        } else if (code.equals("29")) {
            return "ن";
        } else if (code.equals("30")) {
            return "و";
        } else if (code.equals("31")) {
            return "ه";
        } else if (code.equals("32")) {
            return "ی";
        } else if (code.equals("33")) {
            return "معلولین";
        } else if (code.equals("34")) {
            return "تشریفات";
        } else if (code.equals("51")) {
            return "A";
        } else if (code.equals("52")) {
            return "B";
        } else if (code.equals("53")) {
            return "C";
        } else if (code.equals("54")) {
            return "D";
        } else if (code.equals("55")) {
            return "E";
        } else if (code.equals("56")) {
            return "F";
        } else if (code.equals("57")) {
            return "G";
        } else if (code.equals("58")) {
            return "H";
        } else if (code.equals("59")) {
            return "I";
        } else if (code.equals("60")) {
            return "J";
        } else if (code.equals("61")) {
            return "K";
        } else if (code.equals("62")) {
            return "L";
        } else if (code.equals("63")) {
            return "M";
        } else if (code.equals("64")) {
            return "N";
        } else if (code.equals("65")) {
            return "O";
        } else if (code.equals("66")) {
            return "P";
        } else if (code.equals("67")) {
            return "Q";
        } else if (code.equals("68")) {
            return "R";
        } else if (code.equals("69")) {
            return "S";
        } else if (code.equals("70")) {
            return "T";
        } else if (code.equals("71")) {
            return "U";
        } else if (code.equals("72")) {
            return "V";
        } else if (code.equals("73")) {
            return "W";
        } else if (code.equals("74")) {
            return "X";
        } else if (code.equals("75")) {
            return "Y";
        } else if (code.equals("76")) {
            return "Z";
        }
        return "?";
    }

    /**
     * A 9-character code is rearranged as characters 4-6, "-", characters 7-8, the letter for
     * characters 2-3, then characters 0-1. "123456789" gives "567-89", then plateLetterForCode("34"),
     * then "12". Other lengths give the fallback text, and null throws.
     */
    static public String formatPlateNumber(String code) {
        if (code.length() == 9) {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append(code.substring(4, 7))
                        .append("-")
                        .append(code.substring(7, 9))
                        .append(plateLetterForCode(code.substring(2, 4)))
                        .append(code.substring(0, 2));
            } catch (Exception ex) {
                ex.printStackTrace();
                return "نامشخص";
            }

            return sb.toString();
        }

        return "نامشخص";
    }

    /**
     * Maps a fixed set of upper-case vehicle category codes to Persian labels with exact,
     * case-sensitive matching. Null and any code not listed return the same fallback label.
     */
    public static String getVehicleTypeName(String code) {
        if (code == null) {
            return "نامشخص";
        }

        if (code.equals("CAR")) {
            return "سواری";
        } else if (code.equals("MINIBUS_AND_PICKUP_TRUCK")) {
            return "مینی بوس و وانت";
        } else if (code.equals("COMION")) {
            return "کامیون";
        } else if (code.equals("BUS_AND_TWO_AXIS_COMION")) {
            return "اتوبوس و کامیون دو محور";
        } else if (code.equals("THREE_AXIS_COMION")) {
            return "کامیون سه محور";
        } else if (code.equals("TRAILER")) {
            return "تریلی";
        } else if (code.equals("TANKER")) {
            return "تانکر و نفت کش";
        } else if (code.equals("PUBLIC_CAR")) {
            return "سواری عمومی";
        } else if (code.equals("NATIVE_CAR")) {
            return "سواری بومی";
        }

        return "نامشخص";
    }

    /**
     * Pulls one version number out of free text; null, no match, or more than one match gives
     * "unknown".
     */
    public static String extractVersion(String version) {
        if (version == null) {
            return "unknown";
        }

        List<String> allMatches = new ArrayList<String>();
        // Matches a run of digits followed by at most two ".digits" groups, so "v1.2.3-beta"
        // yields "1.2.3". CASE_INSENSITIVE has no effect here because the pattern contains no
        // letters.
        Matcher m = Pattern.compile("\\d+(\\.\\d+){0,2}", Pattern.CASE_INSENSITIVE).matcher(version);

        String result;
        try {
            while (m.find()) {
                String res = m.group();
                allMatches.add(res);
            }
            if (allMatches.size() == 1) {
                result = allMatches.get(0);
            } else {
                result = "unknown";
            }
        } catch (Exception ex) {
            logDebug("ERROR " + ex.getMessage());
            result = "unknown";
        }

        return result;
    }

    /**
     * Keeps the first and last four characters and replaces everything between with asterisks, so
     * "6393461234567890" becomes "6393********7890". Inputs shorter than eight characters do not
     * match and give "", and null throws from matcher.
     */
    public static String maskCardNumber(String cardNo) {
        final Matcher matcher = Pattern.compile("(.{4})(.*)(.{4})").matcher(cardNo);

        String maskedNumber = "";
        if (matcher.find()) {
            int size = matcher.group(2).length();
            maskedNumber = matcher.group(1)
                    + new String(new char[size]).replace("\0", "*")
                    + matcher.group(3);
        }
        return maskedNumber;
    }

    /**
     * Same as maskCardNumber but keeps six leading characters, so "6393461234567890" becomes
     * "639346******7890". Inputs shorter than ten characters give "".
     */
    public static String maskCardBin(String cardNo) {
        final Matcher matcher = Pattern.compile("(.{6})(.*)(.{4})").matcher(cardNo);

        String maskedNumber = "";
        if (matcher.find()) {
            int size = matcher.group(2).length();
            maskedNumber = matcher.group(1)
                    + new String(new char[size]).replace("\0", "*")
                    + matcher.group(3);
        }
        return maskedNumber;
    }

    /**
     * Masks a four-part dash-separated serial: the first part stays, the second keeps its first
     * character, the third is fully masked and the fourth keeps its last character.
     * "12-345-678-90" becomes "12-3**-***-*0".
     */
    public static String maskSerialNumber(String serial) {
        try {

            String[] serials = serial.split("-");

            // Any other number of parts returns the input unchanged. A single-character second or
            // fourth part is handled apart, because the general branch would take substring
            // offsets of length - 1 = 0.
            if (serials.length == 4) {
                String masked = "";
                String mask = "*";
                masked += serials[0] + "-";
                if (serials[1].length() == 1)
                    masked += mask + "-";
                else
                    masked += serials[1].substring(0,1)
                            + com.google.common.base.Strings.repeat(mask, serials[1].length() - 1) + "-";
                masked += com.google.common.base.Strings.repeat(mask, serials[2].length()) + "-";

                if (serials[3].length() == 1)
                    masked += serials[3];
                else
                    masked += com.google.common.base.Strings.repeat(mask,serials[3].length() - 1) +
                            (serials[3].substring(serials[3].length() - 1));
                serial = masked;
            }
        }
        catch (Exception ex) {
            // Null input throws on split, the catch passes it to logError, and the method returns
            // the same null.
            logError(ex);
        }
        return serial;
    }

    /**
     * Drops trailing zeros after a decimal point and then a dangling point, so "1500.500" becomes
     * "1500.5" and "1500.000" becomes "1500". Null input throws.
     */
    static public String stripTrailingZeros(String amount) {
        // The dot check protects integer strings: without it "1500" would lose its zeros and
        // become "15".
        if (amount.indexOf(".") >= 0) {
            amount = amount.replaceAll("0*$", "");
            amount = amount.replaceAll("\\.$", "");
        }
        return amount;
    }

    /**
     * Classifies a bill id by the single digit at index 11. Digits 7 and 0, any non-digit, and
     * null give UNKNOWN.
     */
    public static BillType getBillType(String code) {
        if (code == null)
            return BillType.UNKNOWN;
        // Throws StringIndexOutOfBoundsException for ids shorter than 12 characters; only null is
        // guarded.
        String billType = code.substring(11,12);
        if (billType.equalsIgnoreCase("1")) {
            return BillType.WATER;
        }
        else if (billType.equalsIgnoreCase("2")) {
            return BillType.POWER;
        }
        else if (billType.equalsIgnoreCase("3")) {
            return BillType.GAS;
        }
        else if (billType.equalsIgnoreCase("4")) {
            return BillType.TELECOMMUNICATIONS;
        }
        else if (billType.equalsIgnoreCase("5")) {
            return BillType.MOBILE;
        }
        else if (billType.equalsIgnoreCase("6")) {
            return BillType.MUNICIPALITY;
        }
        else if (billType.equalsIgnoreCase("8")) {
            return BillType.TAX;
        }
        else if (billType.equalsIgnoreCase("9")) {
            return BillType.CAR;
        }

        return BillType.UNKNOWN;
    }

    /**
     * Turns a "month day year" string, separated by spaces with the month given as a name, into
     * PersianDate's display form. Any parse problem returns the fixed fallback text instead of
     * throwing.
     */
    public static String formatPersianDate(String date) {

        if (date == null) {
            return "نامشخص";
        }

        try {
            PersianDate persianDate = new PersianDate();
            String[] dtTm = date.split(" ");
            // Needs at least three space-separated tokens; a fourth token or more is ignored.
            if (dtTm.length < 3) {
                return "نامشخص";
            }

            int month = persianDate.getMonthNumber(dtTm[0]);
            // A zero from getMonthNumber is treated as an unrecognised month name.
            if (month == 0) {
                return "نامشخص";
            }
            // The CALENDAR type has no case in getFilterPattern, so the default filter strips
            // characters such as commas, and "12," parses as 12.
            int day = Integer.parseInt(removeInvalidChars(dtTm[1], AppConstants.TRANSACTION_KEYBOARD_TYPE_CALENDAR));
            int year = Integer.parseInt(removeInvalidChars(dtTm[2], AppConstants.TRANSACTION_KEYBOARD_TYPE_CALENDAR));

            persianDate.setPersianDate(year, month, day);
            return persianDate.toDisplayString();
        } catch (Exception e) {
            logError(e);
            return "نامشخص";
        }
    }

    /**
     * Returns the first line that is exactly 16 characters long once its spaces are removed, so
     * "1234 5678 9012 3456" matches. If no line qualifies it returns "", and null throws.
     */
    public static String extractIdCode(String body){

        String confirmationCodeLine = "";
        // \R matches any line break sequence, including \r\n, \n and \r, so text from different
        // sources splits the same way.
        String[] lines = body.split("\\R");
        String confirmationCode;
        for (String line : lines) {

            logDebug("line = " + line);

            String l = line.replaceAll(" ", "");

            if (l.length() == 16) {
                confirmationCode = l;
                logDebug("find id code line = " + line);
                confirmationCodeLine = confirmationCode;
                break;
            }
        }

        return confirmationCodeLine;
    }

    /**
     * Inserts commas every three digits into the integer part and keeps the fraction after the
     * first point, so "1234567.89" becomes "1,234,567.89". An empty string throws on charAt(-1).
     */
    public static String addThousandSeparators(String num) {
        String result = "";

        // StringTokenizer skips empty tokens, so ".5" counts as one token and goes through the
        // else branch. Only the first two tokens are used, so "1.2.3" loses ".3".
        StringTokenizer st = new StringTokenizer(num, ".");

        int k = st.countTokens();
        String i;
        String v;

        if (k > 1) {
            i = st.nextToken();
            v = st.nextToken();
        } else {
            i = num;
            v = "";
        }

        int cnt = 0;
        int p = 0;

        // Handles a single token that ends in a point, such as "1234.": the point is kept once,
        // and the loop starts one character earlier so the point is not counted as a digit, giving
        // "1,234.".
        if (i.charAt(i.length() - 1) == '.') {
            p = 1;
            result += ".";
        }

        // Builds the result right to left and adds a comma before every fourth digit. The counter
        // is checked before each character is prepended, so no comma is placed in front of the
        // first digit.
        for (int index = i.length() - 1 - p; index >= 0; index--) {

            if (cnt == 3) {
                result = "," + result;
                cnt = 0;
            }

            result = i.charAt(index) + result;
            cnt++;
        }

        // The fraction is copied as it is, with no grouping and no trailing-zero handling.
        if (v.length() > 0) {
            result += "." + v;
        }

        return result;
    }

    /**
     * Computes a mod-11 check digit over a digit string. Weights 2 to 7 repeat from the rightmost
     * digit, and a remainder of 0 or 1 gives "0", otherwise 11 minus the remainder. For "1234",
     * 4*2 + 3*3 + 2*4 + 1*5 = 30, 30 % 11 = 8, and the result is "3".
     */
    private static String computeControlDigit(String code) {
        String calculatedCheckNum = "";
        int sum = 0;
        int multiplier = 2;
        // Each character is converted by subtracting '0', so non-digits feed wrong weights into
        // the sum instead of throwing. Callers are expected to pass digits only.
        for (int i = code.toCharArray().length - 1; i >= 0; --i) {
            sum += (code.toCharArray()[i] - '0') * multiplier;
            multiplier++;
            if (multiplier > 7) {
                multiplier = 2;
            }
        }
        int R = sum % 11;
        // A remainder of 0 or 1 maps to "0", so the result is always a single character that can
        // be compared with one digit of the id.
        if ((R == 0) || (R == 1)) {
            logDebug("findControlNum1");
            calculatedCheckNum = "0";
        } else {
            logDebug("findControlNum2");
            calculatedCheckNum = String.valueOf(11 - R);
        }

        return calculatedCheckNum;
    }

    /**
     * Returns the regex of characters to remove for an input type. Every pattern is a negated
     * character class, and types without a case, such as CALENDAR, get the default pattern. A null
     * type throws NullPointerException in the string switch.
     */
    private static String getFilterPattern(String filterType) {
        String pattern = null;

        switch (filterType) {
            case AppConstants.TRANSACTION_KEYBOARD_TYPE_MOBILE:
                pattern = AppRegex.MOBILE_FILTER_PATTERN;
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_PLATE:
                pattern = AppRegex.PLATE_FILTER_PATTERN;
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_NAME:
                pattern = AppRegex.NAME_FILTER_PATTERN;
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_CARD:
            case AppConstants.TRANSACTION_KEYBOARD_TYPE_CARDSERVICE_CARD:
                pattern = AppRegex.CARD_FILTER_PATTERN;
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_DEPOSIT:
                pattern = AppRegex.DEPOSIT_FILTER_PATTERN;
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_DEVICE_MODEL:
                pattern = AppRegex.DEVICE_MODEL_PATTERN;
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_LOAN:
                pattern = AppRegex.LOAN_FILTER_PATTERN;
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_IBAN:
                pattern = AppRegex.IBAN_FILTER_PATTERN;
                break;

            default:
                pattern = AppRegex.DEFAULT_FILTER_PATTERN;
                break;
        }
        return pattern;
    }

    /**
     * Converts density-independent pixels to pixels using the device density, truncating toward
     * zero. 300 dp at density 2.0 gives 600 px, and at density 1.5 gives 450 px.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Adds up the natural heights of every row the adapter supplies, not only the rows on screen.
     * Divider heights are left out here; setListHeight adds them. A missing adapter gives 0.
     */
    public static int measureListHeight(final ListView listView) {
        final ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }

        int totalListViewHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {

            // Passing null as the convertView makes the adapter inflate a fresh row on each call,
            // so each row is measured by itself, with no recycled state.
            View listViewChild = listAdapter.getView(i, null, listView);
            listViewChild.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalListViewHeight += listViewChild.getMeasuredHeight();
        }

        logDebug("Utility : setListViewHeightBasedOnChildren : total height: " + totalListViewHeight);

        return totalListViewHeight;
    }

    /**
     * Chooses a drawable for a bill id from the digit at index 11. Digit 5 defers to
     * getHamrahBillIcon, which reads indexes 8 to 10, and unmapped digits get a generic bill icon.
     * The context is only passed through.
     */
    public static int getBillIcon(String code, Context context) {
        String billType = code.substring(11, 12);
        if (billType.equalsIgnoreCase("1")) {
            return R.drawable.bill_water;
        } else if (billType.equalsIgnoreCase("2")) {
            return R.drawable.bill_power;
        } else if (billType.equalsIgnoreCase("3")) {
            return R.drawable.bill_gas;
        } else if (billType.equalsIgnoreCase("4")) {
            return R.drawable.bill_telecommunications;
        } else if (billType.equalsIgnoreCase("5")) {
            // Bills of type 5 are told apart by the three characters before the type digit, so the
            // id must be at least 12 characters long.
            return getHamrahBillIcon(code, context);
        } else if (billType.equalsIgnoreCase("6")) {
            return R.drawable.bill_municipality;
        } else if (billType.equalsIgnoreCase("8")) {
            return R.drawable.bill_tax;
        } else if (billType.equalsIgnoreCase("9")) {
            return R.drawable.bill_car;
        }

        return R.drawable.billid2;
    }

    /**
     * Splits the voice commands over two side-by-side lists and fixes each list's height to fit
     * all its rows. The yes and no buttons of the shared dialog layout are hidden.
     */
    public static Dialog showVoiceCommandDialog(Activity activity, List<VoiceCommandBean> voiceCommandBeans) {
        Dialog dialogVc = AppUtils.createDialog(activity, R.layout.dialog_voice_command, false);
        final ListView listView1 = dialogVc.findViewById(R.id.listView1);
        final ListView listView2 = dialogVc.findViewById(R.id.listView2);
        List<VoiceCommandBean> list1 = new ArrayList<>();
        List<VoiceCommandBean> list2 = new ArrayList<>();
        for (int i = 0; i < voiceCommandBeans.size(); i++) {
            // Puts indexes up to size/2 in the first list. With 5 commands, size/2 = 2, so 3 go
            // left and 2 go right; with 4 commands the split is 3 and 1.
            if (i <= voiceCommandBeans.size() / 2) {
                list1.add(voiceCommandBeans.get(i));
            } else {
                list2.add(voiceCommandBeans.get(i));
            }
        }
        listView1.setAdapter(new VoiceCommandAdapter(activity, R.layout.row_spinner, list1));
        // Measures and then fixes each list's height after its adapter is set, because
        // setListHeight returns without change when a list has no adapter.
        int listHeight = measureListHeight(listView1);
        AppUtils.setListHeight(listView1, listHeight);

        listView2.setAdapter(new VoiceCommandAdapter(activity, R.layout.row_spinner, list2));
        int listHeight2 = AppUtils.measureListHeight(listView2);
        AppUtils.setListHeight(listView2, listHeight2);

        SinaTextView btnYes = dialogVc.findViewById(R.id.yes);
        SinaTextView btnNo = dialogVc.findViewById(R.id.no);
        btnYes.setVisibility(GONE);
        btnNo.setVisibility(GONE);

        return dialogVc;
    }

    /**
     * Maps the three characters at indexes 8 to 10 of a type-5 bill id to an operator icon.
     * Unknown codes get the telecom bill icon, and ids shorter than 11 characters throw.
     */
    public static int getHamrahBillIcon(String code, Context context) {
        String operatorType = code.substring(8, 11);
        logDebug("hamrah bill = " + operatorType);
        if (operatorType.equalsIgnoreCase("301")) {
            return R.drawable.mobile_hamrahaval;
        } else if (operatorType.equalsIgnoreCase("935")) {
            return R.drawable.mobile_irancell;
        } else if (operatorType.equalsIgnoreCase("924")) {
            return R.drawable.mobile_rightel;
        }

        return R.drawable.bill_telecommunications;
    }

    /**
     * Shortcut that passes show=true, so on a SpeechInputActivity any previously tracked dialog is
     * dismissed first.
     */
    public static Dialog createDialog(Context context, int viewId, boolean isCancelable) {
        return createDialog(context, viewId, isCancelable, true);
    }

    /**
     * Creates a dialog with the shared dialog theme, sets its layout and cancelability, sizes it
     * to getDialogWidth at wrap-content height, and centres it.
     */
    public static Dialog createDialog(Context context, int viewId, boolean isCancelable, boolean show) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(viewId);
        dialog.setCancelable(isCancelable);
        // Shows the dialog and records it as the tracked dialog only when the context is a
        // SpeechInputActivity that is not finishing. For any other context the dialog comes back
        // unshown, and dismissDialog cannot reach it.
        if (context instanceof SpeechInputActivity && !((SpeechInputActivity) context).isFinishing()) {
            // When show is false, the existing tracked dialog stays open and the new one replaces
            // it as the tracked reference, so the older dialog can then only be closed by its own
            // controls.
            if (((SpeechInputActivity) context).getTrackedDialog() != null && show) {
                AppUtils.dismissDialog(context);
            }
            dialog.show();
            ((SpeechInputActivity) context).setTrackedDialog(dialog);
        }
        // Window attributes are set after show on the tracked path; the layout call fixes the
        // width so dialogs have the same width whatever their content.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(AppUtils.getDialogWidth(context),
                WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setGravity(Gravity.CENTER);

        return dialog;
    }

    /**
     * Renders the dialog's whole window into a bitmap, also writes it as screenshot.png in the
     * cache directory, and returns the bitmap, or null on any Throwable.
     */
    static public Bitmap captureDialog(Activity activity, Dialog dialog) {

        String filePath = "";
        Bitmap bmp = null;
        try {

            filePath = activity.getCacheDir().getAbsolutePath() + File.separator + "screenshot" + ".png";

            View v1 = dialog.getWindow().getDecorView().getRootView();
            // The drawing cache must be enabled before getDrawingCache returns a rendered bitmap
            // of the current view state.
            v1.setDrawingCacheEnabled(true);

            // Copies the cache bitmap before disabling the cache, because disabling releases the
            // cached bitmap and the returned one must outlive that.
            bmp = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            File imageFile = new File(filePath);


            // Uses the same cache file name as saveBitmapToUri, so a later save overwrites this
            // file.
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

        } catch (Throwable e) {
            // Catching Throwable also covers OutOfMemoryError from large bitmaps; the method then
            // returns null instead of crashing.
            e.printStackTrace();
            logError(e);
            return null;
        }

        return bmp;
    }

    /**
     * Loads the regular sans typeface from assets on first call and then returns the cached
     * instance, whichever context later callers pass.
     */
    public static Typeface getSansTypeface(Context context) {
        if (sansTypeface == null) {
            sansTypeface = FontLoader.loadTypeface(context, TypefaceConstants.TYPEFACE_SANS_REGULAR);
        }
        return sansTypeface;
    }

    /**
     * Writes the bitmap to screenshot.png in the cache directory and returns a content URI from
     * FileProvider that other apps can be granted read access to. It returns null on failure,
     * including a null bitmap.
     */
    static public Uri saveBitmapToUri(Activity activity, Bitmap bitmap) {
        Uri result = null;
        File cacheDir = activity.getCacheDir();
        logDebug("chash dir = " + cacheDir.getAbsolutePath());
        try {

            cacheDir.mkdirs();
            File imageFile = new File(cacheDir, "screenshot" + ".png");
            if (!imageFile.exists())
                imageFile.createNewFile();
            FileOutputStream output = new FileOutputStream(imageFile);
            try {
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
                output.flush();
            } finally {
                output.close();
            }

            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared in the manifest whose paths include the cache directory, or getUriForFile
            // throws IllegalArgumentException and the method returns null.
            result = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", imageFile);
        } catch (IOException ioe) {
            logError(ioe);
        } catch (Exception ex) {
            logError(ex);
        }

        return result;
    }

    /**
     * Returns the Persian name of solar months 1 to 12; any other number returns "".
     */
    public static String getPersianMonthName(int month) {
        String monthName = "";
        switch (month) {
            case 1:
                monthName = "فروردین";
                break;
            case 2:
                monthName = "اردیبهشت";
                break;
            case 3:
                monthName = "خرداد";
                break;
            case 4:
                monthName = "تیر";
                break;
            case 5:
                monthName = "مرداد";
                break;
            case 6:
                monthName = "شهریور";
                break;
            case 7:
                monthName = "مهر";
                break;
            case 8:
                monthName = "آبان";
                break;
            case 9:
                monthName = "آذر";
                break;
            case 10:
                monthName = "دی";
                break;
            case 11:
                monthName = "بهمن";
                break;
            case 12:
                monthName = "اسفند";
                break;
        }

        return monthName;
    }

    /**
     * Passes the year, month and day to PersianDate and returns its display string.
     */
    public static String formatDate(int year, int month, int day) {
        PersianDate pdate = new PersianDate();
        pdate.setPersianDate(year, month, day);
        return pdate.toDisplayString();
    }

    /**
     * Formats a millisecond timestamp as PersianDate year, zero-padded month and day, "T", and the
     * Tehran wall-clock time.
     */
    public static String formatTimestamp(long time) {
        Calendar myCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Replaces the GMT zone set just above, so the fields read below are in Asia/Tehran time.
        myCal.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));

        myCal.setTimeInMillis(time);

        PersianDate pdate = new PersianDate(myCal);

        int hour = myCal.get(Calendar.HOUR_OF_DAY);
        int minute = myCal.get(Calendar.MINUTE);
        int second = myCal.get(Calendar.SECOND);
        // Time fields are not zero-padded, so 09:05:03 comes out as "9:5:3", unlike the %02d date
        // fields.
        String timeStr = hour + ":" + minute + ":" + second;

        String dateStr = String.format("%d-%02d-%02d", pdate.getYear(), pdate.getMonth(), pdate.getDay());

        String timestamp = dateStr + "T" + timeStr;

        return timestamp;
    }

    /**
     * Decrypts a stored value with the app Encryptor and the key from CipherClient.db_key(). Null
     * passes through unchanged.
     */
    public static String decryptDbValue(String value) {
        if (value == null) {
            return value;
        }

        String orig;

        try {
            logDebug("SecurityMigration:5");

            // A new Encryptor is built from the application context on every call; no instance is
            // cached.
            orig = new Encryptor(HamrahBankSinaApplication.getAppContext()).decrypt(value, CipherClient.db_key());
        } catch (Exception ex) {
            logDebug("SecurityMigration:5" +
                    ex.getMessage() + " " + ex.getCause());
            logError(ex);
            // On any failure the input is returned as it was, so callers receive the stored text
            // and cannot tell a failed decryption from a value that was never encrypted.
            orig = value;
        }

        return orig;
    }

    /**
     * Joins an alias and a space-free account number grouped in fours with " - ". Each side is
     * wrapped in U+202A (left-to-right embedding) and U+202C (pop directional formatting), so in
     * right-to-left text the number keeps its order. "1234567890" is shown as "1234 5678 90".
     */
    public static String formatAccountLine(String number, String alias) {
        String line = AppUtils.spaceEvery4(
                number.replaceAll(" ", ""));
        return "\u202A" + alias + "\u202C - \u202A" + line + "\u202C";
    }

    /**
     * Turns a "y/m/d" string into a PersianDate-based ISO-like bound. fromBound=true gives the
     * start of day T00:00:00 and false gives the end of day T23:59:59, so a range covers both
     * whole end days.
     */
    public static String toDateRangeBound(String fromDate, boolean fromBound) {
        if (fromDate == null) {
            return "";
        }

        PersianDate pdate = new PersianDate();
        String[] toks = fromDate.split("/");
        // Needs three numeric parts; fewer throw ArrayIndexOutOfBoundsException and non-numeric
        // parts throw NumberFormatException, and neither is caught.
        pdate.setDate(Integer.parseInt(toks[0]), Integer.parseInt(toks[1]),
                Integer.parseInt(toks[2]));

        String val;
        if (fromBound) {
            val = String.format("%d-%02d-%02d", pdate.getYear(), pdate.getMonth(), pdate.getDay())
                    + "T" + "00:00:00";
        } else {
            val = String.format("%d-%02d-%02d", pdate.getYear(), pdate.getMonth(), pdate.getDay())
                    + "T" + "23:59:59";
        }
        return val;
    }

    /**
     * Builds plain text for sharing, one "TYPE:" line followed by a value line for each entry,
     * using the enum's toString as the label. SRC_NOTE entries are skipped.
     */
    public static String buildLogText(List<TransactionLogBean> logs) {
        String logText = "";
        for (TransactionLogBean log : logs) {
            if ((log.type != TransactionLogType.SRC_NOTE))
                logText += log.type.toString() + ":\n" + log.value + "\n";
        }
        return logText;
    }

    /**
     * Builds the cancelable permission-denied dialog through createDialog and discards the
     * returned reference.
     */
    public static void showPermissionDenied(Activity activity) {
        AppUtils.createDialog(activity, R.layout.dialog_permission_denied_never_ask, true);
    }

    /**
     * Resolves the string resource and passes it to showMessage with the same type code.
     */
    public static void showMessageRes(Activity activity, int messageResId, int type) {
        showMessage(activity, activity.getString(messageResId), type);
    }

    /**
     * Wires a transaction result dialog: it fills the log list and adds a close button, a
     * share-as-text button and a share-as-screenshot button. The dialog must already contain the
     * ok, transaction_desc, close, share, watermark, shareLayout and share_screenshot views, or
     * the findViewById results are null and the later calls throw.
     */
    public static void setupTransactionLogDialog(Activity activity, Dialog dialog, List<TransactionLogBean> logs) {
        TextView btnOk = dialog.findViewById(R.id.ok);
        btnOk.setTextColor(activity.getResources().getColor(R.color.color8));
        ListView logListView = dialog.findViewById(R.id.transaction_desc);
        TransactionLogBeanAdapter adapter = new TransactionLogBeanAdapter(activity, R.layout.row_transactionloglist, logs);
        ImageView btnClose = dialog.findViewById(R.id.close);
        // The close button dismisses this dialog directly, and does not go through dismissDialog
        // or the tracked reference.
        btnClose.setOnClickListener(view -> dialog.dismiss());
        logListView.setAdapter(adapter);

        SinaButton btnShare = dialog.findViewById(R.id.share);
        btnShare.setText(activity.getString(R.string.share_text));
        btnShare.hideIconAndProgress();
        btnShare.setBackground(R.drawable.background_rect9);
        btnShare.setOnClickListener(view -> {
            // Shares the text from buildLogText and then dismisses only the tracked dialog, which
            // is this one when it was created through createDialog on a SpeechInputActivity.
            AppUtils.shareText(activity, activity.getString(R.string.report), buildLogText(logs));
            AppUtils.dismissDialog(activity);
        });

        ImageView bgImage = dialog.findViewById(R.id.watermark);
        LinearLayout shareLayout = dialog.findViewById(R.id.shareLayout);
        SinaButton btnShareWithImage = dialog.findViewById(R.id.share_screenshot);
        btnShareWithImage.setText(activity.getString(R.string.share_screenshot));
        btnShareWithImage.setBackground(R.drawable.background_rect9);
        btnShareWithImage.setOnClickListener(view -> {
            // Hides the close button and share row and shows the watermark before capturing, so
            // the screenshot shows the receipt without controls. They are never restored because
            // the dialog is dismissed right after sharing.
            btnClose.setVisibility(GONE);
            shareLayout.setVisibility(GONE);
            bgImage.setVisibility(View.VISIBLE);
            Bitmap bitmap = AppUtils.captureDialog(activity, dialog);
            Uri uri = AppUtils.saveBitmapToUri(activity, bitmap);

            AppUtils.shareImage(activity, uri);
            AppUtils.dismissDialog(activity);
        });
    }

    /**
     * Like setupTransactionLogDialog but with the text-row adapter and no screenshot button. Both
     * close and share report index 0 through the callback.
     */
    public static void setupSayyadLogDialog(Activity activity, Dialog dialog, List<TransactionLogBean> logs, IndexCallback callback) {
        TextView btnOk = dialog.findViewById(R.id.ok);
        ListView logListView = dialog.findViewById(R.id.transaction_desc);
        TransactionLogTextAdapter adapter = new TransactionLogTextAdapter(activity, R.layout.row_transaction_sayyad_log_list, logs);
        ImageView btnClose = dialog.findViewById(R.id.close);
        btnClose.setOnClickListener(view -> {
            callback.onIndexSelected(0);
            dialog.dismiss();
        });
        logListView.setAdapter(adapter);

        SinaButton btnShare = dialog.findViewById(R.id.share);
        btnShare.setText(activity.getString(R.string.share));
        btnShare.setIcon(R.drawable.share);
        btnShare.setBackground(R.drawable.background_rect9);
        btnShare.setOnClickListener(view -> {
            callback.onIndexSelected(0);
            // Sharing here leaves the dialog open; only the close button dismisses it.
            AppUtils.shareText(activity, activity.getString(R.string.report), buildLogText(logs));
        });
    }

    /**
     * Variant of setupSayyadLogDialog that also offers a screenshot share and dismisses the
     * tracked dialog on either share path.
     */
    public static void setupSayyadLogDialogAlt(Activity activity, Dialog dialog, List<TransactionLogBean> logs, IndexCallback callback) {
        TextView btnOk = dialog.findViewById(R.id.ok);
        ListView logListView = dialog.findViewById(R.id.transaction_desc);
        TransactionLogTextAdapter adapter = new TransactionLogTextAdapter(activity, R.layout.row_transaction_sayyad_log_list, logs);
        ImageView btnClose = dialog.findViewById(R.id.close);
        btnClose.setOnClickListener(view -> {
            callback.onIndexSelected(0);
            dialog.dismiss();
        });
        logListView.setAdapter(adapter);

        SinaButton btnShare = dialog.findViewById(R.id.share);
        btnShare.setText(activity.getString(R.string.share_text));
        btnShare.hideIconAndProgress();
        btnShare.setBackground(R.drawable.background_rect9);
        btnShare.setOnClickListener(view -> {
            // Dismisses the tracked dialog and notifies the callback before opening the share
            // chooser. The cancelable flag is set on this dialog, which stays open if it was not
            // the tracked one.
            AppUtils.dismissDialog(activity);
            callback.onIndexSelected(0);
            dialog.setCancelable(true);
            AppUtils.shareText(activity, activity.getString(R.string.report), buildLogText(logs));
        });

        ImageView bgImage = dialog.findViewById(R.id.watermark);
        LinearLayout shareLayout = dialog.findViewById(R.id.shareLayout);
        SinaButton btnShareWithImage = dialog.findViewById(R.id.share_screenshot);
        btnShareWithImage.setText(activity.getString(R.string.share_screenshot));
        btnShareWithImage.setBackground(R.drawable.background_rect9);
        btnShareWithImage.setOnClickListener(view -> {
            // Hides the share row and close button and shows the watermark before capture, then
            // shares the image, dismisses the tracked dialog, and notifies the callback last.
            shareLayout.setVisibility(GONE);
            btnClose.setVisibility(GONE);
            bgImage.setVisibility(View.VISIBLE);
            Bitmap bitmap = AppUtils.captureDialog(activity, dialog);
            Uri uri = AppUtils.saveBitmapToUri(activity, bitmap);

            AppUtils.shareImage(activity, uri);
            AppUtils.dismissDialog(activity);
            callback.onIndexSelected(0);
        });
    }

    /**
     * Wires a transaction result dialog that can also save the details as a contact. The save
     * option shows only when isVcardRequest is true, and the create and update buttons are reached
     * by ticking that option.
     */
    public static void setupSaveContactDialog(Activity activity, Dialog dialog, List<TransactionLogBean> logs,
                                                 boolean isVcardRequest, ActionRegistry callback) {
        TextView btnOk = dialog.findViewById(R.id.ok);
        btnOk.setTextColor(activity.getResources().getColor(R.color.color8));
        ListView logListView = dialog.findViewById(R.id.transaction_desc);
        LinearLayout saveContactLayout = dialog.findViewById(R.id.saveLayout);
        LinearLayout saveCardInfo = dialog.findViewById(R.id.saveCardLayout);
        saveCardInfo.setVisibility(GONE);

        saveContactLayout.setVisibility(GONE);
        TextView saveCardTextView = dialog.findViewById(R.id.save_card);
        saveCardTextView.setText(R.string.add_to_contact);
        CheckBox checkBox = dialog.findViewById(R.id.checkBox);
        checkBox.setChecked(false);
        // Single-element array used as a mutable flag, because the click lambdas can only capture
        // effectively final locals.
        boolean[] isSaveContact = {false};

        if (isVcardRequest) {
            saveCardInfo.setVisibility(View.VISIBLE);
        }
        ImageView btnClose = dialog.findViewById(R.id.close);

        btnClose.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // The back key dismisses the dialog and consumes the event, whether or not the dialog is
        // cancelable.
        dialog.setOnKeyListener((arg0, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                arg0.dismiss();
                return true;
            }
            return false;
        });

        // Each tap flips the flag, mirrors it on the checkbox, and shows or hides the contact
        // buttons, so the checkbox itself only reflects the state.
        saveCardInfo.setOnClickListener(v -> {
            isSaveContact[0] = !isSaveContact[0];
            checkBox.setChecked(isSaveContact[0]);
            saveContactLayout.setVisibility(isSaveContact[0] ? View.VISIBLE : View.GONE);
        });

        SinaButton createNewContactButton = dialog.findViewById(R.id.create_new_contact);
        createNewContactButton.setText(activity.getString(R.string.create_new_contact));
        createNewContactButton.setTextSize(12.0f);
        createNewContactButton.setOnClickListener(v -> {
            // Ignores taps while the button is disabled; showLoading then holds the button in its
            // loading state until the callback's completion runnable restores it.
            if (!createNewContactButton.isEnabled()) {
                return;
            }
            createNewContactButton.showLoading();
            // createNewContact and saveToExistingContact each receive a callback that restores the button text. Until
            // that callback runs, the button stays in its loading state.
            callback.createNewContact(() -> {
                createNewContactButton.showText();
            });
        });

        SinaButton saveExistingContactButton = dialog.findViewById(R.id.save_in_existing_contact);
        saveExistingContactButton.setText(activity.getString(R.string.save_in_existing_contact));
        saveExistingContactButton.setTextSize(12.0f);
        saveExistingContactButton.setOnClickListener(v -> {
            if (!saveExistingContactButton.isEnabled()) {
                return;
            }
            saveExistingContactButton.showLoading();
            callback.saveToExistingContact(() -> {
                saveExistingContactButton.showText();
            });
        });

        TransactionLogBeanAdapter adapter = new TransactionLogBeanAdapter(activity, R.layout.row_transactionloglist, logs);
        logListView.setAdapter(adapter);

        SinaButton btnShare = dialog.findViewById(R.id.share);
        btnShare.setText(activity.getString(R.string.share_text));
        btnShare.hideIconAndProgress();
        btnShare.setBackground(R.drawable.background_rect9);
        btnShare.setOnClickListener(view -> {
            // Dismisses the tracked dialog, makes this one cancelable, then opens the share
            // chooser for the log text.
            AppUtils.dismissDialog(activity);
            dialog.setCancelable(true);
            AppUtils.shareText(activity, activity.getString(R.string.report), buildLogText(logs));
        });

        ImageView bgImage = dialog.findViewById(R.id.watermark);
        LinearLayout shareLayout = dialog.findViewById(R.id.shareLayout);
        SinaButton btnShareWithImage = dialog.findViewById(R.id.share_screenshot);
        btnShareWithImage.setText(activity.getString(R.string.share_screenshot));
        btnShareWithImage.setBackground(R.drawable.background_rect9);
        btnShareWithImage.setOnClickListener(view -> {
            // Also hides the save-contact rows, so the captured image holds only the receipt and
            // the watermark.
            shareLayout.setVisibility(GONE);
            saveCardInfo.setVisibility(GONE);
            saveContactLayout.setVisibility(GONE);
            btnClose.setVisibility(GONE);
            bgImage.setVisibility(View.VISIBLE);
            Bitmap bitmap = AppUtils.captureDialog(activity, dialog);
            Uri uri = AppUtils.saveBitmapToUri(activity, bitmap);

            AppUtils.shareImage(activity, uri);
            AppUtils.dismissDialog(activity);
        });
    }

    /**
     * Reports whether the first "y/m/d" date falls strictly after the second; a null argument
     * gives false, and malformed strings throw.
     */
    public static boolean isDateAfter(String fromDate, String toDate) {
        if (fromDate == null || toDate == null) {
            return false;
        }

        String[] from = fromDate.split("/");
        Date date1 = new Date();
        // Sets the day to 1 before changing year and month, so a current day such as 31 cannot
        // roll the date into the following month while the other fields are set.
        date1.setDate(1);
        date1.setYear(Integer.parseInt(from[0]));
        date1.setMonth(Integer.parseInt(from[1]));
        date1.setDate(Integer.parseInt(from[2]));

        // Both Date objects keep the current time of day, so only the date fields decide the
        // comparison.
        long timestamp1 = date1.getTime();

        String[] to = toDate.split("/");
        Date date2 = new Date();
        date2.setDate(1);
        date2.setYear(Integer.parseInt(to[0]));
        date2.setMonth(Integer.parseInt(to[1]));
        date2.setDate(Integer.parseInt(to[2]));
        long timestamp2 = date2.getTime();

        return timestamp1 > timestamp2;
    }

    /**
     * Starts the activity and passes ActivityNotFoundException to logError instead of letting it
     * escape when no app handles the intent.
     */
    public static void startActivitySafely(Activity activity, Intent intent){
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError(e);
        }
    }

    /**
     * Sends a PNG content URI to whichever app the user picks. The read grant flag lets the
     * receiving app open a FileProvider URI it has no permission for otherwise. No handler means
     * ActivityNotFoundException.
     */
    public static void shareImage(Activity activity, Uri uri) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        activity.startActivity(shareIntent);
    }

    public static void openMarket(Activity activity, String packageName) {
        Intent marketLink = new Intent(Intent.ACTION_VIEW);
        marketLink.setData(Uri.parse("market://details?id=" + packageName));
        try {
            activity.startActivity(marketLink);
        } catch (ActivityNotFoundException e) {
            AppUtils.showMessageRes(activity, R.string.error_push_install, 1);
        }
    }

    /**
     * Opens the rating page of a fixed store app with ACTION_EDIT, and shows an error dialog if
     * that app is missing.
     */
    public static void openBazaarRating(Activity activity, String packageName) {
        if (activity == null) {
            return;
        }

        Intent bazaarLink = new Intent(Intent.ACTION_EDIT);
        bazaarLink.setData(Uri.parse("bazaar://details?id=" + packageName));
        // setPackage limits the intent to that one store app, so no other handler can take it, and
        // ActivityNotFoundException fires whenever the store app is absent.
        bazaarLink.setPackage("com.farsitel.bazaar");
        try {
            activity.startActivity(bazaarLink);
        } catch (ActivityNotFoundException e) {
            AppUtils.showMessageRes(activity, R.string.error_bazar_not_found2, 1);
        }
    }

    /**
     * Opens the developer's collection page in the same store app, with the same package
     * restriction and error dialog.
     */
    public static void openBazaarDeveloperPage(Activity activity, String developerId) {
        if (activity == null) {
            return;
        }

        Intent bazaarLink = new Intent(Intent.ACTION_VIEW);
        bazaarLink.setData(Uri.parse("bazaar://collection?slug=by_author&aid=" + developerId));
        bazaarLink.setPackage("com.farsitel.bazaar");
        try {
            activity.startActivity(bazaarLink);
        } catch (ActivityNotFoundException e) {
            AppUtils.showMessageRes(activity, R.string.error_bazar_not_found3, 1);
        }
    }

    /**
     * Checks a payment id against its provider id with two mod-11 digits from computeControlDigit.
     * With provider "5", serial "123437" passes: "1234" gives check "3", and "512343" gives
     * 6+12+12+10+6+35 = 81, 81 % 11 = 4, and 11-4 = 7.
     */
    static public boolean validateCheckDigit(String provider, String serialNo) {
        if (provider == null || serialNo == null) {
            return false;
        }

        try {
            // Leading zeros are removed first, so "00123437" validates the same way. An all-zero
            // or empty serial makes charAt throw, which the catch turns into false.
            while (serialNo.charAt(0) == '0') {
                serialNo = serialNo.substring(1);
            }

            // The second-to-last digit checks the serial, the last one checks provider + serial
            int checkCharPos = serialNo.length() - 2;
            String pay_contor = serialNo.substring(checkCharPos, checkCharPos + 1);

            String newSerialNo = computeControlDigit(serialNo.substring(0, checkCharPos));
            if (newSerialNo.equals(pay_contor) == false) {
                return false;
            }
            pay_contor = serialNo.substring(checkCharPos + 1);

            // The second digit covers the provider digits followed by the serial up to and
            // including the first check digit, so changing either id breaks it.
            newSerialNo = computeControlDigit(provider.concat(serialNo.substring(0, checkCharPos + 1)));
            if (newSerialNo.equals(pay_contor) == false) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            logError(ex);
            return false;
        }
    }

    /**
     * Validates a bill id whose last digit is the computeControlDigit of the digits before it,
     * after leading zeros are stripped. "12343" passes because "1234" gives "3".
     */
    static public boolean isBillIdValid(String serialNo) {
        if (serialNo == null) {
            return false;
        }

        try {
            while (serialNo.charAt(0) == '0') {
                serialNo = serialNo.substring(1);
            }

            logDebug("isBillIdValid1");
            int checkCharPos = serialNo.length() - 1;
            String pay_contor = serialNo.substring(checkCharPos);

            String newSerialNo = computeControlDigit(serialNo.substring(0, checkCharPos));
            if (newSerialNo.equals(pay_contor) == false) {
                return false;
            }

            logDebug("isBillIdValid2");
            return true;
        } catch (Exception ex) {
            logError(ex);
            return false;
        }
    }

    /**
     * Shows an error or notice on the UI thread and speaks it through the text-to-speech engine,
     * so it can be called from background threads. A null activity does nothing.
     */
    public static void showMessage(Activity activity, String msg, int type) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {

            // Type 1 (ERROR_TYPE_DIALOG) gives a cancelable dialog with a fixed error title and a
            // single confirm button. Any other type gives a short custom toast.
            if (type == AppConstants.ERROR_TYPE_DIALOG) {
                Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_general);
                dialog.setCancelable(true);
                dialog.show();

                dialog.getWindow().setLayout(AppUtils.getDialogWidth(activity),
                        WindowManager.LayoutParams.WRAP_CONTENT);

                dialog.getWindow().setGravity(Gravity.CENTER);

                SinaTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(activity.getString(R.string.error_title));
                title.setTextColor(activity.getResources().getColor(R.color.color3));

                SinaTextView desc = dialog.findViewById(R.id.delete_desc);
                desc.setText(msg);

                SinaTextView btnYes = dialog.findViewById(R.id.yes);
                btnYes.setText(activity.getString(R.string.confirm));

                SinaTextView btnNo = dialog.findViewById(R.id.no);
                btnNo.setVisibility(GONE);

                btnYes.setOnClickListener(view -> dialog.dismiss());

                CGataTTS ttsEngine = CGataTTS.getInstance();
                ttsEngine.speak(activity.getString(R.string.error_title) + "." + msg);
                // The return keeps the dialog path from also showing a toast and speaking a second
                // time.
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflates the custom toast layout and uses the activity's toast_layout view, if
            // present, as the parent; a null inflate result skips the toast but still speaks the
            // message.
            View layout = inflater.inflate(R.layout.custom_toast, activity.findViewById(R.id.toast_layout));

            if (layout != null) {
                TextView text = layout.findViewById(R.id.toast_text);
                text.setText(msg);

                Toast toast = new Toast(activity);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }

            // The toast path speaks only the message, while the dialog path speaks the error title
            // and the message.
            CGataTTS ttsEngine = CGataTTS.getInstance();
            ttsEngine.speak(msg);
        });
    }

    /**
     * Renders every row of the list into a one-page PDF named with a fixed prefix, the feature and
     * a PersianDate timestamp. The work runs on a high-priority background task, and a dialog
     * offering to open the file, or an error message, is shown on the main thread.
     */
    public static void exportPdf(Activity activity, String feature, ListView list) {
        String state = Environment.getExternalStorageState();
        // Stops with an error dialog when external storage is not mounted, before any background
        // work is queued.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            AppUtils.showMessage(activity, activity.getString(R.string.error_create_file), AppConstants.ERROR_TYPE_DIALOG);
            return;
        }

        // From Android 10 (API 29) on, the file goes through MediaStore in exportPdfToDownloads
        // instead of being written straight into the external storage root.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            exportPdfToDownloads(activity, feature, list);
            return;
        }

        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                File file = null;

                try {
                    File directory = Environment.getExternalStorageDirectory();
                    PersianDate pdate = new PersianDate();

                    String fileName = "PocketTeller-" + feature + "-" + pdate.getTimestamp() + ".pdf";
                    file = new File(directory, fileName);

                    logDebug("file path = " + file.getAbsolutePath());
                    if (!file.exists()) {
                        // createNewFile can fail to create the file without throwing, so the
                        // exists check below picks the error message for that case.
                        file.createNewFile();
                    }

                    Runnable callback;
                    if (file.exists()) {
                        Bitmap bitmap = captureListBitmap(list);

                        PdfDocument document = new PdfDocument();
                        // The page is exactly the size of the rendered list bitmap, so the PDF
                        // holds all rows on one tall page without scaling.
                        PdfDocument.PageInfo mypageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 0).create();
                        PdfDocument.Page myPage = document.startPage(mypageInfo);

                        Canvas canvas = myPage.getCanvas();
                        canvas.drawBitmap(bitmap, 0, 0, null);

                        document.finishPage(myPage);

                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(file);

                            document.writeTo(fileOutputStream);
                        } finally {
                            document.close();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        }
                        logDebug("pdfGenerationSuccess path = " + file.getAbsolutePath());
                        // Copies file into an effectively final local so the nested click lambda
                        // can capture it.
                        File file1 = file;
                        callback = new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);

                                SinaTextView title = dialog.findViewById(R.id.delete_title);
                                title.setText(activity.getString(R.string.export_pdf_title));

                                SinaTextView description = dialog.findViewById(R.id.delete_desc);
                                description.setText("فایل PDF گزارش در شاخه اصلی حافظه گوشی شما با نام " + fileName + " " + "ذخیره شد.");

                                SinaTextView btnConfirm = dialog.findViewById(R.id.yes);
                                btnConfirm.setText(activity.getString(R.string.confirm));
                                btnConfirm.setOnClickListener(view -> AppUtils.dismissDialog(activity));

                                SinaTextView btnOpen = dialog.findViewById(R.id.no);
                                btnOpen.setText(activity.getString(R.string.open_pdf_file));
                                btnOpen.setOnClickListener(view -> {
                                    // Opens the PDF through a FileProvider URI with a read grant
                                    // and FLAG_ACTIVITY_NO_HISTORY, then dismisses the tracked
                                    // dialog.
                                    Uri path = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file1);
                                    activity.grantUriPermission(activity.getPackageName(), path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(path, "application/pdf");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    activity.startActivity(intent);
                                    AppUtils.dismissDialog(activity);
                                });
                            }
                        };
                    } else {
                        callback = new Runnable() {
                            @Override
                            public void run() {
                                showMessageRes(activity, R.string.error_create_file, 1);
                            }
                        };
                    }
                    // UI work is posted back to the main thread because this code runs on a Tasks
                    // background thread.
                    Tasks.runOnMainThread(activity, callback);
                } catch (Exception ex) {
                    logError(ex);
                    // On failure a partly written file is deleted, so no empty or broken PDF is
                    // left behind.
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    Tasks.runOnMainThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            showMessageRes(activity, R.string.error_create_file, 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Android 10+ export: it creates a MediaStore entry in the primary external volume under
     * Documents, then writes the PDF to the filesystem path returned for that entry. The success
     * and error dialogs match exportPdf.
     */
    private static void exportPdfToDownloads(Activity activity, String feature, ListView list) {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // "external_primary" names the primary shared-storage volume, so the new row
                    // goes into that volume's Files collection.
                    Uri collection = MediaStore.Files.getContentUri("external_primary");
                    PersianDate pdate = new PersianDate();
                    String relativePath = Environment.DIRECTORY_DOCUMENTS;
                    String fileName = "PocketTeller-" + feature + "-" + pdate.getTimestamp() + ".pdf";

                    Bitmap bitmap = captureListBitmap(list);

                    PdfDocument document = new PdfDocument();
                    PdfDocument.PageInfo mypageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 0).create();
                    PdfDocument.Page myPage = document.startPage(mypageInfo);
                    myPage.getCanvas().drawBitmap(bitmap, 0, 0, null);
                    document.finishPage(myPage);

                    // The keys are MediaStore column names written as raw strings: display name,
                    // MIME type, title, date added, relative path and date taken.
                    ContentValues values = new ContentValues();
                    values.put("_display_name", fileName);
                    values.put("mime_type", "application/pdf");
                    values.put("title", fileName);
                    // date_added is stored in seconds while datetaken is in milliseconds, so the
                    // two values use different units.
                    values.put("date_added", System.currentTimeMillis() / 1000L);
                    values.put("relative_path", relativePath);
                    values.put("datetaken", System.currentTimeMillis());

                    Uri uri = activity.getContentResolver().insert(collection, values);
                    // Queries the new row to read its "_data" path. If the query returns no
                    // cursor, the URI's own path is used instead.
                    Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                    String path;
                    if (cursor == null) {
                        path = uri.getPath();
                    } else {
                        cursor.moveToFirst();
                        path = cursor.getString(cursor.getColumnIndex("_data"));
                        cursor.close();
                    }
                    logDebug("file path --- = " + path);

                    File file = null;
                    try {
                        // Writes through a File on the path read from MediaStore rather than
                        // through the content resolver.
                        file = new File(path);
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            document.writeTo(fileOutputStream);
                        } finally {
                            document.close();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        }
                        File file1 = file;
                        Tasks.runOnMainThread(activity, new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);

                                SinaTextView title = dialog.findViewById(R.id.delete_title);
                                title.setText(activity.getString(R.string.export_pdf_title));

                                SinaTextView description = dialog.findViewById(R.id.delete_desc);
                                description.setText("\u0641\u0627\u06cc\u0644 PDF \u06af\u0632\u0627\u0631\u0634 \u062f\u0631 \u0634\u0627\u062e\u0647 \u0627\u0635\u0644\u06cc \u062d\u0627\u0641\u0638\u0647 \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0648 \u062f\u0631 \u067e\u0648\u0634\u0647 Documents \u0628\u0627 \u0646\u0627\u0645  "
                                        + fileName + " " + "\u0630\u062e\u06cc\u0631\u0647 \u0634\u062f.");

                                SinaTextView btnConfirm = dialog.findViewById(R.id.yes);
                                btnConfirm.setText(activity.getString(R.string.confirm));
                                btnConfirm.setOnClickListener(view -> AppUtils.dismissDialog(activity));

                                SinaTextView btnOpen = dialog.findViewById(R.id.no);
                                btnOpen.setText(activity.getString(R.string.open_pdf_file));
                                btnOpen.setOnClickListener(view -> {
                                    Uri pdfUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file1);
                                    activity.grantUriPermission(activity.getPackageName(), pdfUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(pdfUri, "application/pdf");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    activity.startActivity(intent);
                                    AppUtils.dismissDialog(activity);
                                });
                            }
                        });
                    } catch (IOException ex) {
                        // Write failures delete the file and report an error on the main thread.
                        logError(ex);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        Tasks.runOnMainThread(activity, new Runnable() {
                            @Override
                            public void run() {
                                showMessageRes(activity, R.string.error_create_file, 1);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Failures before writing starts, such as a null URI from insert or a
                    // rendering error, end here without deleting anything.
                    logError(ex);
                    Tasks.runOnMainThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            showMessageRes(activity, R.string.error_create_file, 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the standard error dialog on the UI thread; pressing confirm calls onRefresh and then
     * dismisses. The dialog is cancelable, and cancelling it with back or an outside tap skips the
     * refresh.
     */
    public static void showErrorWithRefresh(Activity activity, String msg, RefreshCallback callback) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_general);
                dialog.setCancelable(true);
                dialog.show();

                dialog.getWindow().setLayout(AppUtils.getDialogWidth(activity),
                        WindowManager.LayoutParams.WRAP_CONTENT);

                dialog.getWindow().setGravity(Gravity.CENTER);

                SinaTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(activity.getString(R.string.error_title));
                title.setTextColor(activity.getResources().getColor(R.color.color3));

                SinaTextView desc = dialog.findViewById(R.id.delete_desc);
                desc.setText(msg);

                SinaTextView btnYes = dialog.findViewById(R.id.yes);
                btnYes.setText(activity.getString(R.string.confirm));

                SinaTextView btnNo = dialog.findViewById(R.id.no);
                btnNo.setVisibility(GONE);

                btnYes.setOnClickListener(view -> {
                    // The refresh runs before dismiss, so a refresh that opens new UI starts while
                    // this dialog is still showing.
                    callback.onRefresh();
                    dialog.dismiss();
                });

                CGataTTS ttsEngine = CGataTTS.getInstance();
                ttsEngine.speak(activity.getString(R.string.error_title) + "." + msg);
            }
        });
    }

    /**
     * Tints the image view's current drawable with the colour from the given resource; the
     * drawable must be non-null.
     */
    public static void tintImage(Context context, ImageView imageView, int colorResId) {
        Drawable unwrappedDrawable = imageView.getDrawable();
        android.support.v4.graphics.drawable.DrawableCompat.setTint(unwrappedDrawable, colorResId);
        // mutate gives this view its own drawable state, so the colour filter does not change
        // other views that share the same drawable resource.
        imageView.getDrawable().mutate().setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Same as showMessage but with a caller-supplied dialog title. The spoken text still starts
     * with the fixed error-title string, not the given title.
     */
    public static void showTitledMessage(Activity activity, String title, String msg, int type) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {

            if (type == AppConstants.ERROR_TYPE_DIALOG) {

                Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_general);
                dialog.setCancelable(true);
                dialog.show();

                dialog.getWindow().setLayout(AppUtils.getDialogWidth(activity),
                        WindowManager.LayoutParams.WRAP_CONTENT);

                dialog.getWindow().setGravity(Gravity.CENTER);

                SinaTextView dlgTitle = dialog.findViewById(R.id.delete_title);
                dlgTitle.setText(title);
                dlgTitle.setTextColor(activity.getResources().getColor(R.color.color3));

                SinaTextView desc = dialog.findViewById(R.id.delete_desc);
                desc.setText(msg);

                SinaTextView btnYes = dialog.findViewById(R.id.yes);
                btnYes.setText(activity.getString(R.string.confirm));

                SinaTextView btnNo = dialog.findViewById(R.id.no);
                btnNo.setVisibility(GONE);

                btnYes.setOnClickListener(view -> dialog.dismiss());

                CGataTTS ttsEngine = CGataTTS.getInstance();
                ttsEngine.speak(activity.getString(R.string.error_title) + "." + msg);
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.custom_toast, activity.findViewById(R.id.toast_layout));

            if (layout != null) {
                TextView text = layout.findViewById(R.id.toast_text);
                text.setText(msg);

                Toast toast = new Toast(activity);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }

            CGataTTS ttsEngine = CGataTTS.getInstance();
            ttsEngine.speak(msg);
        });
    }
    /**
     * Opens a chooser for sharing plain text, with the title as the subject.
     * FLAG_ACTIVITY_NEW_DOCUMENT opens the chosen share target as a separate document task.
     */
    public static void shareText(Context context, String title, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
    }

    /**
     * Shows the Play services dialog through createDialog and replaces its title and text only
     * when they are non-null. Pressing yes dismisses the tracked dialog and then calls onRetry.
     */
    public static void showPlayServicesDialog(Context context, String title, String text, RetryCallback callback) {
        Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_google_play_service, true);
        SinaTextView desc = dialog.findViewById(R.id.delete_desc);
        SinaTextView dlgTitle = dialog.findViewById(R.id.delete_title);
        if (title != null) dlgTitle.setText(title);
        if (text != null) desc.setText(text);
        SinaTextView btnYes = dialog.findViewById(R.id.yes);
        SinaTextView btnNo = dialog.findViewById(R.id.no);
        btnNo.setVisibility(GONE);
        btnYes.setOnClickListener(view -> {
            AppUtils.dismissDialog(context);
            callback.onRetry();
        });
    }

    /**
     * Applies the cached sans typeface to each TextView inside each tab of a TabLayout.
     */
    public static void applyTypefaceToTabs(TabLayout tabLayout) {
        try {
            // Assumes the first child is the tab strip and each of its children is a ViewGroup
            // tab; a different view layout throws, and the empty catch leaves the tabs unchanged.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(getSansTypeface(tabLayout.getContext()));
                    }
                }
            }
        }
        catch (Exception ex) {
            // Consume exception
        }
    }

    /**
     * Hides the soft keyboard for the view's window after 300 ms. Null views are ignored.
     */
    static public void hideKeyboard(final View view) {
        if (view == null) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = HamrahBankSinaApplication.getInstance().getInputMethodManager();
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }
        }, 300);
    }

    /**
     * Fixes a list's layout height to the given row total plus one divider between each pair of
     * rows. Three rows totalling 300 px with 2 px dividers give 304 px. Without an adapter nothing
     * changes.
     */
    public static void setListHeight(ListView listView, int totalHeight) {
        final ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Applies a fixed link colour and adds the underline flag with OR, so bold and other existing
     * paint flags stay set.
     */
    public static void underlineText(TextView view) {
        view.setTextColor(view.getResources().getColor(R.color.color5));
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Posts a system notification that carries the bill notification as its parcelable payload.
     */
    public static void showBillNotification(BillNotification notification) {
        postNotification(notification.getTitle(), notification.getDesc(),
                notification.getContext(), notification);
    }

    public static void showPfmNotification(PFMNotification notification) {
        postNotification(notification.getTitle(), notification.getDesc(),
                notification.getContext(), notification);
    }

    public static void showPushNotification(PushNotificationHandler handler) {
        postNotification(handler.getTitle(), handler.getMessage(),
                handler.getContext(), handler);
    }

    /**
     * Posts a notification whose tap opens PushNotificationDialogActivity with the payload under
     * "push" and the notification id under "notif_id".
     */
    private static void postNotification(String title, String text, Context context, Parcelable notification) {
        NotificationManager notificationManager = HamrahBankSinaApplication.getInstance().getNotificationManager();

        // Creates the notification channel on Android 8+. Creating a channel that already exists
        // with the same id has no effect beyond updating its name and description, so calling this
        // on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "PocketTeller";
            String description = "PocketTeller";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("HamrahBankSina", name, importance);
            channel.setDescription(description);

            notificationManager.createNotificationChannel(channel);
        }

        // Picks an id from 0 to 999 with a time-seeded Random; posting with an id already in use
        // replaces that earlier notification.
        int notificationId = new Random(System.currentTimeMillis()).nextInt(1000);
        Intent intent = new Intent(context, PushNotificationDialogActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("push", notification);
        intent.putExtra("notif_id", notificationId);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code is the id plus 1000, so each notification gets its own
            // PendingIntent and a later one cannot overwrite another's extras. FLAG_ONE_SHOT
            // allows it to fire once, and FLAG_IMMUTABLE is used from API 23.
            pendingIntent = PendingIntent.getActivity(context, notificationId + 1000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, notificationId + 1000, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context, "HamrahBankSina");
        mBuilder.setSmallIcon(R.drawable.logo_silouette);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.outHeight = 64;
        options.outWidth = 64;

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher, options);

        mBuilder.setLargeIcon(icon);
        mBuilder.setDefaults(Notification.PRIORITY_MAX |
                Notification.DEFAULT_LIGHTS |
                Notification.DEFAULT_VIBRATE|
                Notification.DEFAULT_SOUND);
        mBuilder.setContentTitle((CharSequence) title);
        mBuilder.setContentText(text);
        mBuilder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification when the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(title);

        Notification notif = mBuilder.build();
        notificationManager.notify(notificationId, notif);
    }

    public static void logError(Throwable ex) {
    }

    /**
     * Logs a caught error with its stack trace.
     */
    public static void logException(Throwable ex) {
        Log.e("HamrahBankSina", String.valueOf(ex.getMessage()), ex);
    }

    /**
     * Uses PowerManager.isInteractive on API 20 and later and the older isScreenOn below that.
     */
    public static boolean isScreenInteractive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return HamrahBankSinaApplication.getInstance().getPowerManager().isInteractive();
        }
        return HamrahBankSinaApplication.getInstance().getPowerManager().isScreenOn();
    }

    public static void logDebug(String msg) {
    }

    public static void clearFocus(View view) {
        if (view == null) {
            return;
        }
        view.clearFocus();
    }

    public static Typeface getSansBoldTypeface(Context context) {
        if (sansBoldTypeface == null) {
            sansBoldTypeface = FontLoader.loadTypeface(context, TypefaceConstants.TYPEFACE_SANS_BOLD);
        }
        return sansBoldTypeface;
    }

    /**
     * Predicate for the java8 backport streams that keeps statement rows whose visibility counter
     * is above zero.
     */
    public static java8.util.function.Predicate<TransactionHistoryStatementRoom> visibilityPredicate() {
        return jsonObject -> isVisibleToUser(jsonObject);
    }

    private static boolean isVisibleToUser(TransactionHistoryStatementRoom data) {
        return data.getIsVisibleToUser() > 0;
    }

    /**
     * Encrypts with the same Encryptor and database key that decryptDbValue uses. On failure the
     * plain input is returned, so the value may be stored unencrypted.
     */
    static public String encryptDbValue(String value) {
        if (value == null) {
            return value;
        }

        try {
            return new Encryptor(HamrahBankSinaApplication.getAppContext()).encrypt(value, CipherClient.db_key());
        } catch (Exception ex) {
            logDebug("SecurityMigration:6" +
                    ex.getMessage() + " " + ex.getCause());

            logError(ex);
            return value;
        }
    }

    /**
     * Reads the default display's size in pixels through the application's WindowManager.
     */
    public static ScreenSize getScreenSize() {
        Display display = HamrahBankSinaApplication.getInstance().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return new ScreenSize(size.x, size.y);
    }

    /**
     * Makes dialogs 90% of the screen width but at least 300 dp. A 1080 px screen gives 972 px; a
     * 600 px screen at density 2 gives the 600 px minimum, the full width.
     */
    public static int getDialogWidth(Context context) {
        int minWidth = dpToPx(context, 300.0f);
        double screenWidth = getScreenSize().width;
        return Math.max((int) (screenWidth * 0.9), minWidth);
    }

    /**
     * Maps numeric input types to whole-input validation regexes. Type 6 and any unknown code fall
     * to the broadest pattern, and the pattern is compiled on every call.
     */
    public static Pattern getValidationPattern(int type) {
        String regex;

        switch (type) {
            case 0:
                regex = AppRegex.DEFAULT_INPUT_PATTERN;
                break;

            case 1:
                regex = AppRegex.DEFAULT_DASH_INPUT_PATTERN;
                break;

            case 2:
                regex = AppRegex.EMAIL_INPUT_PATTERN;
                break;

            case 3:
                regex = AppRegex.MOBILE_INPUT_PATTERN;
                break;

            case 4:
                regex = AppRegex.CARD_INPUT_PATTERN;
                break;

            case 5:
                regex = AppRegex.IBAN_INPUT_PATTERN;
                break;

            case 7:
                regex = AppRegex.NAME_INPUT_PATTERN;
                break;

            case 8:
                regex = AppRegex.ADDRESS_INPUT_PATTERN;
                break;

            default:
                regex = AppRegex.FULL_INPUT_PATTERN;
                break;
        }

        return Pattern.compile(regex);
    }

    /**
     * Mutable pair of pixel width and height returned by getScreenSize.
     */
    static public class ScreenSize {
        public ScreenSize(int w, int h) {
            width = w;
            height = h;
        }

        public int width;

        public int height;
    }

    /**
     * Constants shared by the filter, truncation and message helpers, nested here so these helpers
     * have them at hand.
     */
    protected static class AppConstants {

        /**
         * Type code that makes showMessage and showTitledMessage show a dialog; callers in this
         * class pass the literal 1 for the same purpose.
         */
        static protected final int ERROR_TYPE_DIALOG = 1;

        public static final String TRANSACTION_KEYBOARD_TYPE_IBAN = "IBAN";
        public static final String TRANSACTION_KEYBOARD_TYPE_MOBILE = "MOBILE";
        public static final String TRANSACTION_KEYBOARD_TYPE_NAME = "NAME";
        public static final String TRANSACTION_KEYBOARD_TYPE_CARD = "CARD";
        public static final String TRANSACTION_KEYBOARD_TYPE_DEPOSIT = "DEPOSIT";
        public static final String TRANSACTION_KEYBOARD_TYPE_LOAN = "LOAN";
        public static final String TRANSACTION_KEYBOARD_TYPE_CALENDAR = "CALENDAR";
        public static final String TRANSACTION_KEYBOARD_TYPE_PLATE = "PLATE";
        static final String TRANSACTION_KEYBOARD_TYPE_DEVICE_MODEL = "DEVICE_MODEL";
        public static final String TRANSACTION_KEYBOARD_TYPE_CARDSERVICE_CARD = "CARDSERVICE_CARD";
    }

    /**
     * Loads a font from the app's assets folder; a missing asset makes createFromAsset throw a
     * RuntimeException.
     */
    private static class FontLoader {
        private static Typeface loadTypeface(Context context, String fontName) {
            return Typeface.createFromAsset(context.getAssets(), fontName);
        }
    }

    /**
     * Asset file names used by the four cached typeface getters.
     */
    private static class TypefaceConstants {
        private static final String TYPEFACE_SANS_REGULAR = "sans.ttf";
        private static final String TYPEFACE_SANS_BOLD = "sans_bold.ttf";
        private static final String TYPEFACE_BTITR = "btitr.ttf";
        private static final String TYPEFACE_BTRAFFIC = "btraffic.ttf";
    }

    /**
     * The *_INPUT_PATTERN constants list the characters allowed in a whole value, for
     * getValidationPattern. The *_FILTER_PATTERN constants are negated classes that match the
     * characters to strip or blank out, for getFilterPattern.
     */
    private static class AppRegex {
        private static final String DEFAULT_INPUT_PATTERN = "[a-zA-Z0-9 \u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9\u064a \u06cc \u0643 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626]*$";

        private static final String DEFAULT_DASH_INPUT_PATTERN = "[a-zA-Z0-9 \u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9\u064a \u06cc \u0643 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626-]*$";

        private static final String EMAIL_INPUT_PATTERN = "[a-zA-Z0-9@_.-]*$";

        private static final String FULL_INPUT_PATTERN = "[a-zA-Z0-9()\u060c \u064a \u06cc \u0643\u061f?\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9/ \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626_.-]*$";

        private static final String ADDRESS_INPUT_PATTERN = "[a-z0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9_.-]*$";

        private static final String NAME_INPUT_PATTERN = "[a-zA-Z \u064a \u06cc \u0643 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626.-]*$";

        private static final String MOBILE_INPUT_PATTERN = "[0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]*$";

        private static final String IBAN_INPUT_PATTERN = "[A-Z0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]*$";

        private static final String CARD_INPUT_PATTERN = "[0-9 \u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]*$";

        /**
         * Filter patterns have no quantifier, so replaceAll handles each disallowed character on
         * its own.
         */
        private static final String DEFAULT_FILTER_PATTERN = "[^a-zA-Z0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626 \u064a \u06cc \u0643]";

        private static final String MOBILE_FILTER_PATTERN = "[^0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]";

        private static final String PLATE_FILTER_PATTERN = "[^a-zA-Z \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626 \u064a \u06cc \u0643-.]";

        private static final String NAME_FILTER_PATTERN = "[^a-zA-Z0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626 \u064a \u06cc \u0643]";

        private static final String CARD_FILTER_PATTERN = "[^0-9 \u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]";

        private static final String DEPOSIT_FILTER_PATTERN = "[^0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9-]";

        private static final String LOAN_FILTER_PATTERN = "[^0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9.]";

        private static final String IBAN_FILTER_PATTERN = "[^A-Z0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]";

        private static final String DEVICE_MODEL_PATTERN = "[^a-zA-Z0-9 ]";
    }

    /**
     * Parallel digit tables: the entry at index i in one array is the other script's form of the
     * same digit.
     */
    private static class EnglishPersian {
        private static final String englishDigits[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "1"};
        private static final String persianDigits[] = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹", "۰", "۱"};
    }

    /**
     * Puts the text on the system clipboard under the label "text"; a null text or a missing
     * clipboard service does nothing.
     */
    public static void copyToClipboard(String text) {
        if (text == null) {
            return;
        }

        ClipboardManager clipMan = (ClipboardManager) HamrahBankSinaApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        if (clipMan != null) {
            clipMan.setPrimaryClip(clip);
        }
    }

    /**
     * Deletes every character the filter for this input type rejects. MOBILE turns "0912-345 6789"
     * into "09123456789".
     */
    static public String removeInvalidChars(String input, String filterType) {
        String pattern = getFilterPattern(filterType);
        if (pattern != null) {
            return input.replaceAll(pattern, "");
        }

        return input;
    }

    /**
     * Like removeInvalidChars but puts a space in place of each rejected character, so the length
     * and positions stay the same: MOBILE turns "0912-345" into "0912 345".
     */
    static public String replaceInvalidChars(String input, String filterType) {
        String pattern = getFilterPattern(filterType);
        if (pattern != null) {
            return input.replaceAll(pattern, " ");
        }

        return input;
    }

    /**
     * Truncates input to a maximum length per type: 16 for card types, 21 for deposit and loan, 11
     * for mobile, 26 for IBAN, 30 for name. Other types return the input unchanged, and a null
     * type throws in the switch.
     */
    static public String truncateToLength(String input, String inputType) {
        String truncated = input;
        switch (inputType) {
            case AppConstants.TRANSACTION_KEYBOARD_TYPE_CARD:
            case AppConstants.TRANSACTION_KEYBOARD_TYPE_CARDSERVICE_CARD:
                if (truncated.length() >= 16) {
                    truncated = truncated.substring(0, 16);
                }
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_DEPOSIT:
            case AppConstants.TRANSACTION_KEYBOARD_TYPE_LOAN:
                if (truncated.length() >= 21) {
                    truncated = truncated.substring(0, 21);
                }
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_MOBILE:
                if (truncated.length() >= 11) {
                    truncated = truncated.substring(0, 11);
                }
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_IBAN:
                if (truncated.length() >= 26) {
                    truncated = truncated.substring(0, 26);
                }
                break;

            case AppConstants.TRANSACTION_KEYBOARD_TYPE_NAME:
                if (truncated.length() >= 30) {
                    truncated = truncated.substring(0, 30);
                }
                break;
        }
        return truncated;
    }

    /**
     * Right-aligns the string inside 13 zeros, so "12345" becomes "0000000012345". Longer input
     * throws ArrayIndexOutOfBoundsException once pos drops below 0.
     */
    public static String padToLength13(String prefix) {
        if (prefix == null) {
            return "";
        }

        char[] zeros = "0000000000000".toCharArray();
        int pos = 12;
        for (int i = prefix.length() - 1; i >= 0; --i) {
            zeros[pos--] = prefix.charAt(i);
        }

        return new String(zeros);
    }

    public static boolean isBillIdValidFallback() {
        return false;
    }

    /**
     * Treats the payment id as a number, drops its last five digits and multiplies by 1000.
     * "1234567" gives 12 * 1000 = 12000. Unparsable input gives 0.
     */
    public static long billAmountFromPayId(String value) {
        long number = 0L;
        if (value == null) {
            return 0L;
        }

        try {
            number = Long.parseLong(value);
        } catch (Exception ex) {
            logError(ex);
        }

        return number / 100000L * 1000L;
    }

    /**
     * Normalises a "+98" or "98" prefix to a leading zero and then picks an operator label from
     * the prefix; unmatched numbers get the fallback label.
     */
    public static String getOperatorName(String mobile) {
        if (mobile.startsWith("+98")) {
            mobile = mobile.replace("+98", "0");
        }
        if (mobile.startsWith("98")) {
            mobile = mobile.replace("98", "0");
        }

        // "0932" is tested before the shorter "093" prefix, so that more specific range gets its
        // own label.
        if (mobile.startsWith("091") || mobile.startsWith("099")) {
            return "\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644";
        } else if (mobile.startsWith("0932")) {
            return "\u062a\u0627\u0644\u06cc\u0627";
        } else if (mobile.startsWith("093") || mobile.startsWith("090")) {
            return "\u0627\u06cc\u0631\u0627\u0646\u0633\u0644";
        } else if (mobile.startsWith("092")) {
            return "\u0631\u0627\u06cc\u062a\u0644";
        }

        return "\u0646\u0627\u0645\u0634\u062e\u0635";
    }

    /**
     * Same prefix rules as getOperatorName, returning drawables; the "0932" range and unmatched
     * numbers share the generic mobile icon.
     */
    public static int getOperatorIcon(String mobile) {
        if (mobile.startsWith("+98")) {
            mobile = mobile.replace("+98", "0");
        }
        if (mobile.startsWith("98")) {
            mobile = mobile.replace("98", "0");
        }

        if (mobile.startsWith("091") || mobile.startsWith("099")) {
            return R.drawable.mobile_hamrahaval;
        } else if (mobile.startsWith("0932")) {
            return R.drawable.mobile;
        } else if (mobile.startsWith("093") || mobile.startsWith("090")) {
            return R.drawable.mobile_irancell;
        } else if (mobile.startsWith("092")) {
            return R.drawable.mobile_rightel;
        }

        return R.drawable.mobile;
    }

    /**
     * Replaces each Persian digit with its ASCII digit using the EnglishPersian tables. The last
     * two table entries repeat earlier digits, so steps 10 and 11 change nothing.
     */
    public static String persianToEnglishDigits(String input) {
        String number = input;
        for (int i = 0; i < 12; ++i) {
            number = number.replace(EnglishPersian.persianDigits[i], EnglishPersian.englishDigits[i]);
        }

        return number;
    }

    /**
     * Replaces ASCII digits 0 to 9 with Persian digits using the first ten table entries.
     */
    public static String englishToPersianDigits(String input) {
        String number = input;
        for (int i = 0; i < 10; ++i) {
            number = number.replace(EnglishPersian.englishDigits[i], EnglishPersian.persianDigits[i]);
        }

        return number;
    }

    /**
     * Runs a Luhn check. "4111111111111111" sums 8 from the doubled first 4, 14 from the seven
     * other doubled 1s and 8 from the eight undoubled 1s, 30 in all, which is divisible by 10, so
     * it passes. Any non-digit gives false, and an empty string sums to 0 and passes.
     */
    static public boolean isLuhnValid(String input) {
        if (input == null) {
            return false;
        }

        int sum = 0;
        for (int i = 0; i < input.length(); ++i) {
            char digit = input.charAt(i);
            int digitAsInt;
            try {
                digitAsInt = Integer.parseInt(digit + "");
            } catch (Exception ex) {
                logError(ex);
                return false;
            }

            // Doubles characters at even indexes counted from the left and subtracts 9 from
            // doubled values over 9. This matches the usual right-to-left Luhn rule when the input
            // has an even number of digits, such as 16.
            int k = digitAsInt * (2 - (i % 2));
            if (k > 9) {
                k = k - 9;
            }
            sum += k;
        }

        if (sum % 10 == 0) {
            return true;
        }
        return false;
    }

    /**
     * Finds the bank name for a card number from its first six digits. Separators are stripped
     * first, so "6393 4612 3456 7890" looks up "639346". Null, fewer than six digits, or an
     * unknown prefix gives null.
     */
    static public String getBankNameFromCard(String cardNo) {
        if (cardNo == null) {
            return null;
        }

        String pan = cardNo.replaceAll(" ", "");

        pan = pan.replaceAll("[^\\d]","");

        // Seventeen or more digits lose their final digit before the lookup; this does not change
        // the six-digit prefix used below.
        if (pan.length() >= 17) {
            pan = pan.substring(0, pan.length() - 1);
        }
        if (pan.length() < 6) {
            return null;
        }

        String bin = pan.substring(0, 6);
        // The prefix table is built on first use; later calls reuse it.
        if (bankBins == null) {
            initBankBins();
        }

        for (Pair<String, String> pair : bankBins) {
            if (pair.second.equals(bin)) {
                return pair.first;
            }
        }
        return null;
    }

    /**
     * Finds the bank name from the three-character bank code at indexes 4 to 6 of an IBAN, the
     * same slot generateIban fills. The country letters and check digits are not checked, and
     * short or unknown input gives null.
     */
    static public String getBankNameFromIban(String iban) {
        if (iban == null) {
            return null;
        }

        if (iban.length() < 7) {
            return null;
        }

        String bankCode = iban.substring(4, 7);
        if (bankCodes == null) {
            initBankCodes();
        }

        for (Pair<String, String> pair : bankCodes) {
            if (pair.second.equals(bankCode)) {
                return pair.first;
            }
        }
        return null;
    }

    /**
     * Maps a bank name of the kind returned by getBankNameFromCard or getBankNameFromIban to a
     * logo drawable. Several current and former names share one icon, and null or unmatched names
     * give 0, which is not a valid resource id.
     */
    public static int getBankIcon(String bankCode) {
        if (bankCode == null) {
            return 0;
        }

        logDebug("bank name = " + bankCode);
        if (bankCode.equals("پاسارگاد")) {
            return R.drawable.bank_pasargad;
        } else if (bankCode.equals("شهر")) {
            return R.drawable.bank_shahr;
        } else if (bankCode.equals("توسعه تعاون")) {
            return R.drawable.bank_toavon;
        } else if (bankCode.equals("دی")) {
            return R.drawable.bank_dey;
        } else if (bankCode.equals("گردشگری")) {
            return R.drawable.bank_gardeshgari;
        } else if (bankCode.equals("ایران زمین")) {
            return R.drawable.bank_iranzamin;
        } else if (bankCode.equals("سینا")) {
            return R.drawable.logo;
        } else if (bankCode.equals("رفاه")) {
            return R.drawable.bank_refah;
        } else if (bankCode.equals("مرکزی")) {
            return R.drawable.bank_markazi;
        } else if (bankCode.equals("صادرات")) {
            return R.drawable.bank_saderat;
        } else if (bankCode.equals("کشاورزی")) {
            return R.drawable.bank_agri;
        } else if (bankCode.equals("ملی")) {
            return R.drawable.bank_melli;
        } else if (bankCode.equals("مهر ایران")) {
            return R.drawable.bank_mehr;
        } else if (bankCode.equals("قرض الحسنه مهر ایران")) {
            return R.drawable.bank_mehr;
        } else if (bankCode.equals("ملت")) {
            return R.drawable.bank_mellat;
        } else if (bankCode.equals("سامان")) {
            return R.drawable.bank_saman;
        } else if (bankCode.equals("پارسیان")) {
            return R.drawable.bank_parsian;
        } else if (bankCode.equals("تجارت")) {
            return R.drawable.bank_tejarat;
        } else if (bankCode.equals("انصار")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("سپه(انصار سابق)")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("اقتصاد نوین")) {
            return R.drawable.bank_en;
        } else if (bankCode.equals("کارآفرین")) {
            return R.drawable.bank_karafarin;
        } else if (bankCode.equals("توسعه صادرات")) {
            return R.drawable.bank_tosee_saderat;
        } else if (bankCode.equals("پست بانک")) {
            return R.drawable.bank_post;
        } else if (bankCode.equals("صنعت و معدن")) {
            return R.drawable.bank_sanat_madan;
        } else if (bankCode.equals("مسکن")) {
            return R.drawable.bank_maskan;
        } else if (bankCode.equals("توسعه")) {
            return R.drawable.bank_tose;
        } else if (bankCode.equals("آینده")) {
            return R.drawable.bank_ayande;
        } else if (bankCode.equals("حکمت ایرانیان")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("سپه(حکمت سابق)")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("سپه")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("سرمایه")) {
            return R.drawable.bank_sarmaye;
        } else if (bankCode.equals("مهر اقتصاد")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("سپه(مهر اقتصاد سابق)")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("قوامین")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("سپه(قوامین سابق)")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("کوثر")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("سپه(کوثر سابق)")) {
            return R.drawable.bank_sepah;
        } else if (bankCode.equals("موسسه مالی و اعتباری عسگریه")) {
            return R.drawable.bank_askariye;
        } else if (bankCode.equals("اعتباری عسگریه")) {
            return R.drawable.bank_askariye;
        } else if (bankCode.equals("موسسه اعتباری نور")) {
            return R.drawable.bank_noor;
        } else if (bankCode.equals("قرض الحسنه رسالت")) {
            return R.drawable.bank_resalat;
        } else if (bankCode.equals("رسالت")) {
            return R.drawable.bank_resalat;
        } else if (bankCode.equals("خاورمیانه")) {
            return R.drawable.bank_khavarmiane;
        }

        return 0;
    }

    /**
     * Formats an amount with comma grouping and keeps a leading minus. "-1234567" becomes
     * "-1,234,567". Null or empty input gives "".
     */
    static public String formatAmount( String amount) {
        if (amount == null || amount.length() == 0) {
            return "";
        }

        String ret = stripTrailingZeros(amount);
        boolean isNeg = ret.startsWith("-");
        // Removes every non-digit character, including the minus sign remembered above and any
        // decimal point left by stripTrailingZeros.
        ret = ret.replaceAll("[^\\d]", "");
        // Inserts commas from the right every three digits; for "1234567" it inserts at index 4
        // ("1234,567") and then at index 1 ("1,234,567").
        for (int i = ret.length() - 3; i > 0; i -= 3) {
            String seg1 = ret.substring(0, i);
            String seg2 = ret.substring(i);
            ret = seg1 + "," + seg2;
        }

        if (isNeg) {
            ret = "-" + ret;
        }
        return ret;
    }

    /**
     * Prepares a card number for display in right-to-left text. Dashed values are only wrapped in
     * direction marks; values with no space are returned unwrapped; spaced values whose asterisk
     * count is neither 0 nor 6 are reshaped first.
     */
    static public String formatCardDisplay( String cardNo) {
        if (cardNo == null || cardNo.length() == 0) {
            return "";
        }

        String result;
        if (cardNo.contains("-") == false) {
            if (!cardNo.contains(" ")) {
                return cardNo;
            }

            // The -1 limit keeps trailing empty parts, so parts minus one is exactly the number of
            // asterisks in the string.
            int entity = cardNo.split("\\*", -1).length - 1;
            logDebug("entity = " + cardNo.split("\\*", -1).toString());
            logDebug("entity len = " + entity);

            if (entity != 6 && entity > 0) {
                cardNo = cardNo.replaceAll(" ", "");
                // Removes the spaces, drops the characters at indexes 5 and 6, and regroups in
                // fours, so 16 characters become 14.
                String s1 = cardNo.substring(0, 5);
                String s2 = cardNo.substring(7);
                String s3 = s1 + s2;
                logDebug("entity sub = " + s3);
                cardNo = spaceEvery4(s3);
            }
        }
        // Wrap in left-to-right embedding marks
        result = "\u202A" + cardNo + "\u202C";

        return result;
    }

    static public boolean isEmailValid( String email) {
        if (email == null) {
            return false;
        }

        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(email).matches();
    }

    /**
     * Keeps only the digits and puts back a leading minus, so "-1,234.5" becomes "-12345". Null or
     * empty input gives "".
     */
    static public String stripNonDigits( String amount) {
        if (amount != null && amount.length() > 0) {
            boolean isMinus = amount.startsWith("-");
            String result = amount.replaceAll("[^\\d]", "");

            if (isMinus) {
                result = "-" + result;
            }

            return result;
        }

        return "";
    }

    /**
     * Inserts a space after every four characters without adding one at the end:
     * "1234567890123456" becomes "1234 5678 9012 3456" and "12345678" becomes "1234 5678".
     */
    static public String spaceEvery4(String src) {
        if (src == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(src);
        // The index steps by 5 because each inserted space moves the following characters one
        // place to the right.
        for (int i = 4; i < sb.length(); i += 5){
            sb.insert(i, " ");
        }

        return sb.toString();
    }

    /**
     * Parses "y/m/d" through PersianDate.setDate and formats the result as year-MM-DD with no time
     * part. Null gives "", and malformed input throws.
     */
    public static String toIsoDate(String date) {
        if (date == null) {
            return "";
        }

        PersianDate pdate = new PersianDate();
        String[] toks = date.split("/");
        pdate.setDate(Integer.parseInt(toks[0]), Integer.parseInt(toks[1]),
                Integer.parseInt(toks[2]));

        return String.format("%d-%02d-%02d", pdate.getYear(), pdate.getMonth(), pdate.getDay());
    }

    public static ArCoreApk.Availability checkArCoreAvailability(Context context) {
        // Reads ARCore support for this device; a transient result means the check has not yet
        // finished.
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(context);
        if (availability.isTransient()) {
            // Query again later while the availability is still being determined
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkArCoreAvailability(context);
                }
            }, 200);
        }
        logDebug("ARCore Availability = " + availability.name());
        return availability;
    }

    /**
     * Returns the text before the first point, so "12.50" gives "12". A point at index 0, as in
     * ".5", is not treated as a separator and the input is returned as it is.
     */
    static public String getIntegerPart( String src) {
        if (src.indexOf(".") > 0) {
            return src.substring(0, src.indexOf("."));
        }

        return src;
    }

    /**
     * Reports whether this app's main process, the one named after the package, is at foreground
     * importance. Null context, no process list, or any exception gives false.
     */
    static public boolean isAppInForeground( Context context) {
        if (context == null) {
            return false;
        }

        try {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = HamrahBankSinaApplication.getInstance().getActivityManager().getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        catch (Exception ex) {
            // Consume exception
        }

        return false;
    }

    /**
     * Formats with formatAmount and moves a minus sign to the end, so "-1234" becomes "1,234-".
     */
    static public String normalizeSeparator( String amount) {
        String ret = formatAmount(amount);
        if (ret.contains("-")) {
            ret = ret.replace("-", "");
            ret = ret + "-";
        }
        return ret;
    }

    /**
     * A result of 0 is ConnectionResult.SUCCESS, the only value reported as available; any
     * exception also gives false.
     */
    static public boolean isGooglePlayServicesAvailable( Context context) {
        try {
            int result = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (result == 0) {
                return true;
            }
        } catch (Exception ex) {
            logError(ex);
        }

        return false;
    }

    /**
     * Removes every occurrence of the application's random() string from the message; null gives
     * "".
     */
    static public String stripRandomKey( String msg) {
        if (msg == null) {
            return "";
        }

        return msg.replace(HamrahBankSinaApplication.getInstance().random(), "");
    }

    /**
     * Returns the operator-specific mobile bill name for the three characters at indexes 8 to 10,
     * with a generic mobile bill name otherwise. Null gives "".
     */
    static public String getHamrahBillName( String code, Context context) {
        if (code == null) {
            return "";
        }

        String operatorType = code.substring(8, 11);
        logDebug("hamrah bill = " + operatorType);
        if (operatorType.equalsIgnoreCase("301")) {
            return context.getString(R.string.mobile_bill_hamrahaval);
        } else if (operatorType.equalsIgnoreCase("935")) {
            return context.getString(R.string.mobile_bill_irancell);
        } else if (operatorType.equalsIgnoreCase("924")) {
            return context.getString(R.string.mobile_bill_rightel);
        }

        return context.getString(R.string.mobile_bill);
    }

    /**
     * Validates a ten-digit national code: it rejects numbers made of one repeated digit from 1 to
     * 9 and checks the last digit with a mod-11 rule. Null or non-digit input throws instead of
     * returning false.
     */
    static public boolean isNationalCodeValid( String code) {
        if (code.length() != 10)
            return false;
        if (code.equals("1111111111"))
            return false;
        if (code.equals("2222222222"))
            return false;
        if (code.equals("3333333333"))
            return false;
        if (code.equals("4444444444"))
            return false;
        if (code.equals("5555555555"))
            return false;
        if (code.equals("6666666666"))
            return false;
        if (code.equals("7777777777"))
            return false;
        if (code.equals("8888888888"))
            return false;
        if (code.equals("9999999999"))
            return false;
        int num0 = Integer.parseInt(String.valueOf(code.charAt(0)));
        int num1 = Integer.parseInt(String.valueOf(code.charAt(1)));
        int num2 = Integer.parseInt(String.valueOf(code.charAt(2)));
        int num3 = Integer.parseInt(String.valueOf(code.charAt(3)));
        int num4 = Integer.parseInt(String.valueOf(code.charAt(4)));
        int num5 = Integer.parseInt(String.valueOf(code.charAt(5)));
        int num6 = Integer.parseInt(String.valueOf(code.charAt(6)));
        int num7 = Integer.parseInt(String.valueOf(code.charAt(7)));
        int num8 = Integer.parseInt(String.valueOf(code.charAt(8)));
        int num9 = Integer.parseInt(String.valueOf(code.charAt(9)));
        // Weights the first nine digits 10 down to 2. For "1234567891" the sum is
        // 10+18+24+28+30+30+28+24+18 = 210.
        int sum = num0 * 10 + num1 * 9 + num2 * 8 + num3 * 7 + num4 * 6 + num5 * 5 + num6 * 4 + num7 * 3 + num8 * 2;
        int divisor = sum / 11;
        int num = sum - (divisor * 11);
        // With r = sum % 11, a remainder below 2 must equal the last digit and any other remainder
        // must give 11 - r. For 210, r = 1 and the last digit is 1, so "1234567891" passes.
        return num == 0 && num == num9 || num == 1 && 1 == num9 || num > 1 && (11 - num) == num9;
    }

    /**
     * True when the bill-type digit at index 11 is 9, the type getBillType maps to CAR; ids
     * shorter than 12 characters throw.
     */
    static public boolean isBillOfType9( String code, Context context) {
        String billType = code.substring(11,12);
        if (billType.equalsIgnoreCase("9")) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first clipboard item as text, or "" when there is no clip or the item has no
     * text.
     */
    static public String getClipboardText(Context context) {
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String result;
        if (myClipboard.hasPrimaryClip()) {
            ClipData item = myClipboard.getPrimaryClip();
            CharSequence text = item.getItemAt(0).getText();
            result = text != null ? text.toString() : "";
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Returns a localised bill type name from the digit at index 11, using the operator-specific
     * name for type 5 and a generic unknown string for other digits. Null gives "".
     */
    public static String getBillTypeName(String code, Context context) {
        if (code == null) {
            return "";
        }

        String billType = code.substring(11, 12);
        if (billType.equalsIgnoreCase("1")) {
            return context.getString(R.string.water_bill);
        } else if (billType.equalsIgnoreCase("2")) {
            return context.getString(R.string.elec_bill);
        } else if (billType.equalsIgnoreCase("3")) {
            return context.getString(R.string.gas_bill);
        } else if (billType.equalsIgnoreCase("4")) {
            return context.getString(R.string.tel_bill);
        } else if (billType.equalsIgnoreCase("5")) {
            return getHamrahBillName(code, context);
        } else if (billType.equalsIgnoreCase("6")) {
            return context.getString(R.string.city_bill);
        } else if (billType.equalsIgnoreCase("8")) {
            return context.getString(R.string.tax_bill);
        } else if (billType.equalsIgnoreCase("9")) {
            return context.getString(R.string.penalty_bill);
        }
        return context.getString(R.string.unknown);
    }

    /**
     * Renders every adapter row, not only those on screen, into one tall bitmap by laying out each
     * row off-screen at the list's width and stacking the results. An empty list gives height 0,
     * which makes Bitmap.createBitmap throw; the export callers catch that and show an error.
     */
    private static Bitmap captureListBitmap(ListView listview) {
        int totalheight = 0;
        ListAdapter adapter = listview.getAdapter();
        int count = adapter.getCount();
        int i;
        List<Bitmap> listBitmap = new ArrayList<Bitmap>();
        for (i = 0; i < count; i++) {
            View view = adapter.getView(i, null, listview);
            // Rows are measured at the list's exact width with unlimited height, so each row wraps
            // its text the way it would on screen and reports its full height.
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bmp = view.getDrawingCache();

            listBitmap.add(bmp);

            totalheight += view.getMeasuredHeight();
        }

        // The combined bitmap is as wide as the list's measured width and as tall as the sum of
        // the row heights, in ARGB_8888.
        Bitmap bigbitmap = Bitmap.createBitmap(listview.getMeasuredWidth(), totalheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigbitmap);

        Paint paint = new Paint();
        int iHeight = 0;

        for (i = 0; i < listBitmap.size(); i++) {
            Bitmap bmp = listBitmap.get(i);
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();

            // Each row bitmap is recycled right after it is drawn, since its pixels are now on the
            // combined canvas.
            bmp.recycle();
        }

        return bigbitmap;
    }

    /**
     * Loads the btitr asset font once and caches it the same way getSansTypeface does.
     */
    public static Typeface getBtitrTypeface(Context context) {
        if (btitrTypeface == null) {
            btitrTypeface = FontLoader.loadTypeface(context, TypefaceConstants.TYPEFACE_BTITR);
        }
        return btitrTypeface;
    }

    /**
     * Loads the btraffic asset font once and caches it in its own field.
     */
    public static Typeface getBtrafficTypeface(Context context) {
        if (btrafficTypeface == null) {
            btrafficTypeface = FontLoader.loadTypeface(context, TypefaceConstants.TYPEFACE_BTRAFFIC);
        }
        return btrafficTypeface;
    }

    /**
     * Adds a leading zero to values up to 9, so 5 gives "05" and 12 gives "12".
     */
    public static String padTwoDigits(int i) {
        if (i <= 9) {
            return "0" + i;
        }
        else {
            return String.valueOf(i);
        }
    }

    /**
     * Fills the name-to-IBAN-code table. getBankNameFromIban scans it in order and returns the
     * first name whose code matches.
     */
    private static void initBankCodes() {
        bankCodes = new ArrayList<>();
        bankCodes.add(new Pair<>("اقتصاد نوین", "055"));
        bankCodes.add(new Pair<>("پارسیان", "054"));
        bankCodes.add(new Pair<>("پاسارگاد", "057"));
        bankCodes.add(new Pair<>("پست بانک", "021"));
        bankCodes.add(new Pair<>("تجارت", "018"));
        bankCodes.add(new Pair<>("توسعه", "051"));
        bankCodes.add(new Pair<>("توسعه صادرات", "020"));
        bankCodes.add(new Pair<>("رفاه", "013"));
        bankCodes.add(new Pair<>("سامان", "056"));
        bankCodes.add(new Pair<>("سپه", "015"));
        bankCodes.add(new Pair<>("سرمایه", "058"));
        bankCodes.add(new Pair<>("صادرات", "019"));
        bankCodes.add(new Pair<>("صنعت و معدن", "011"));
        bankCodes.add(new Pair<>("کارآفرین", "053"));
        bankCodes.add(new Pair<>("کشاورزی", "016"));
        bankCodes.add(new Pair<>("مرکزی", "010"));
        bankCodes.add(new Pair<>("مسکن", "014"));
        bankCodes.add(new Pair<>("ملت", "012"));
        bankCodes.add(new Pair<>("ملی", "017"));
        bankCodes.add(new Pair<>("آینده", "062"));
        bankCodes.add(new Pair<>("سپه(انصار سابق)", "063"));
        bankCodes.add(new Pair<>("قرض الحسنه مهر ایران", "060"));
        bankCodes.add(new Pair<>("ایران زمین", "069"));
        bankCodes.add(new Pair<>("ایران ونزوئلا", "095"));
        bankCodes.add(new Pair<>("توسعه تعاون", "022"));
        bankCodes.add(new Pair<>("حکمت ایرانیان", "065"));
        bankCodes.add(new Pair<>("خاورمیانه", "078"));
        bankCodes.add(new Pair<>("دی", "066"));
        bankCodes.add(new Pair<>("رسالت", "070"));
        bankCodes.add(new Pair<>("سینا", "059"));
        bankCodes.add(new Pair<>("شهر", "061"));
        bankCodes.add(new Pair<>("قوامین", "052"));
        bankCodes.add(new Pair<>("گردشگری", "064"));
        bankCodes.add(new Pair<>("اعتباری کوثر", "073"));
        bankCodes.add(new Pair<>("اعتباری عسکریه", "075"));
    }


    /**
     * Fills the name-to-card-prefix table. Several prefixes can map to one name, and
     * getBankNameFromCard returns the first exact match.
     */
    private static void initBankBins() {
        bankBins = new ArrayList<>();
        bankBins.add(new Pair<>("پاسارگاد", "502229"));
        bankBins.add(new Pair<>("پاسارگاد", "639347"));
        bankBins.add(new Pair<>("شهر", "502806"));
        bankBins.add(new Pair<>("شهر", "504706"));
        bankBins.add(new Pair<>("توسعه تعاون", "502908"));
        bankBins.add(new Pair<>("دی", "502938"));
        bankBins.add(new Pair<>("گردشگری", "505416"));
        bankBins.add(new Pair<>("ایران زمین", "505785"));
        bankBins.add(new Pair<>("سپه", "589210"));
        bankBins.add(new Pair<>("رفاه", "589463"));
        bankBins.add(new Pair<>("مرکزی", "599999"));
        bankBins.add(new Pair<>("مرکزی", "636795"));
        bankBins.add(new Pair<>("مرکزی", "936450"));
        bankBins.add(new Pair<>("صادرات", "603769"));
        bankBins.add(new Pair<>("صادرات", "903769"));
        bankBins.add(new Pair<>("کشاورزی", "603770"));
        bankBins.add(new Pair<>("کشاورزی", "639217"));
        bankBins.add(new Pair<>("ملی", "603799"));
        bankBins.add(new Pair<>("ملی", "170019"));
        bankBins.add(new Pair<>("قرض الحسنه مهر ایران", "606373"));
        bankBins.add(new Pair<>("قرض الحسنه رسالت", "504172"));
        bankBins.add(new Pair<>("ملت", "610433"));
        bankBins.add(new Pair<>("ملت", "991975"));
        bankBins.add(new Pair<>("سامان", "621986"));
        bankBins.add(new Pair<>("پارسیان", "622106"));
        bankBins.add(new Pair<>("پارسیان", "639194"));
        bankBins.add(new Pair<>("پارسیان", "627884"));
        bankBins.add(new Pair<>("تجارت", "627353"));
        bankBins.add(new Pair<>("تجارت", "585983"));
        bankBins.add(new Pair<>("سپه(انصار سابق)", "627381"));
        bankBins.add(new Pair<>("اقتصاد نوین", "627412"));
        bankBins.add(new Pair<>("کارآفرین", "627488"));
        bankBins.add(new Pair<>("کارآفرین", "502910"));
        bankBins.add(new Pair<>("توسعه صادرات", "627648"));
        bankBins.add(new Pair<>("توسعه صادرات", "207177"));
        bankBins.add(new Pair<>("پست بانک", "627760"));
        bankBins.add(new Pair<>("صنعت و معدن", "627961"));
        bankBins.add(new Pair<>("مسکن", "628023"));
        bankBins.add(new Pair<>("توسعه", "628157"));
        bankBins.add(new Pair<>("آینده", "636214"));
        bankBins.add(new Pair<>("آینده", "186214"));
        bankBins.add(new Pair<>("سپه(حکمت سابق)", "636949"));
        bankBins.add(new Pair<>("سینا", "639346"));
        bankBins.add(new Pair<>("سرمایه", "639607"));
        bankBins.add(new Pair<>("خاورمیانه", "585947"));
        bankBins.add(new Pair<>("سپه(مهر اقتصاد سابق)", "639370"));
        bankBins.add(new Pair<>("سپه(قوامین سابق)", "639599"));
        bankBins.add(new Pair<>("سپه(کوثر سابق)", "505801"));
        bankBins.add(new Pair<>("موسسه مالی و اعتباری عسگریه", "606256"));
        bankBins.add(new Pair<>("موسسه اعتباری نور", "507677"));
    }


    /**
     * Reports true when a network interface named "tun0" is up. Interfaces with other names are
     * not counted, and an enumeration error leaves the list empty, giving false.
     */
    static public boolean isVpnUsing() {
        List<String> network_list = new ArrayList<>();

        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp())
                    network_list.add(networkInterface.getName());
            }
        } catch (Exception ex) {
            Log.d("TAG", "isVpnUsing Network List didn't received");
        }

        return network_list.contains("tun0");
    }

    /**
     * Encrypts with CipherHelper using the application's random() value as the key; null input or
     * any failure gives "".
     */
    public static String encryptWithDeviceKey(String input) {
        if (input == null) {
            return "";
        }

        String result;

        try {
            result = CipherHelper.encrypt(HamrahBankSinaApplication.getInstance().random(), input);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Dismisses and clears the tracked dialog of a SpeechInputActivity that is not finishing. For
     * any other context, or when nothing is tracked, it does nothing, so dialogs not created
     * through createDialog on such an activity must be closed directly.
     */
    public static void dismissDialog(Context context) {
        if (context instanceof SpeechInputActivity) {
            if (((SpeechInputActivity) context).getTrackedDialog() != null && !((SpeechInputActivity) context).isFinishing()) {
                ((SpeechInputActivity) context).getTrackedDialog().dismiss();
                ((SpeechInputActivity) context).setTrackedDialog(null);
            }
        }
    }
}
