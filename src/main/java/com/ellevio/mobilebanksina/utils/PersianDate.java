package com.ellevio.mobilebanksina.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * A day of the Persian (Solar Hijri) calendar together with its Gregorian Calendar, which also
 * keeps the time of day. Conversions use the 33-year-cycle arithmetic with the table of break
 * years (the jalaali algorithm), exact for the years -61 to 3177. Dates are written "y/mm/dd"
 * with Latin digits, the form AppUtils.isDateAfter, toIsoDate and toDateRangeBound parse.
 */
public final class PersianDate {

    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /** Indexed by Calendar.DAY_OF_WEEK (SUNDAY = 1 .. SATURDAY = 7). */
    private static final String[] DAY_NAMES = {"", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};

    private final Calendar calendar;
    private int year;
    private int month;
    private int day;

    /**
     * Now, in the default time zone.
     */
    public PersianDate() {
        this(Calendar.getInstance());
    }

    /**
     * The day and time of a copy of calendar; later changes to calendar do not reach this date.
     */
    public PersianDate(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
        readCalendar();
    }

    /**
     * Sets the Persian date and keeps the time of day. Days and months past the ends roll over, as
     * callers stepping by whole months rely on: (1402, 7, 31) is 1402/08/01 and (1402, 13, 1) is
     * 1403/01/01.
     */
    public void setDate(int year, int month, int day) {
        int monthIndex = month - 1;
        int yearShift = monthIndex >= 0 ? monthIndex / 12 : (monthIndex - 11) / 12;
        monthIndex -= yearShift * 12;
        int jdn = persianToJdn(year + yearShift, monthIndex + 1, 1) + day - 1;
        int[] g = jdnToGregorian(jdn);
        calendar.set(g[0], g[1] - 1, g[2]);
        readCalendar();
    }

    /**
     * Same as setDate.
     */
    public void setPersianDate(int year, int month, int day) {
        setDate(year, month, day);
    }

    /**
     * Sets the Gregorian date (month 1..12) and keeps the time of day.
     */
    public void setGregorianDate(int year, int month, int day) {
        calendar.set(year, month - 1, day);
        readCalendar();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * A copy of the Gregorian calendar of this date.
     */
    public Calendar getCalendar() {
        return (Calendar) calendar.clone();
    }

    public Calendar toCalendar() {
        return getCalendar();
    }

    /**
     * Whether the last month of the Persian year has 30 days.
     */
    public boolean isLeapYear(int year) {
        return yearInfo(year)[0] == 0;
    }

    /**
     * "y/mm/dd", e.g. "1402/07/05".
     */
    public String format() {
        return String.format(Locale.US, "%d/%02d/%02d", year, month, day);
    }

    public String getFormattedDate() {
        return format();
    }

    public String getDateString() {
        return format();
    }

    public String getDate() {
        return format();
    }

    public String toDateString() {
        return format();
    }

    public String toDisplayString() {
        return format();
    }

    public String getToday() {
        return format();
    }

    /**
     * The date and, on a second line, the time of day, as the transaction log keeps a row's date
     * (its screens split it on the line break): "1402/07/25\n14:05".
     */
    public String getTodayText() {
        return format() + "\n" + formatTime(calendar);
    }

    /**
     * Week day, day, month name and year, e.g. "سه‌شنبه 25 مهر 1402".
     */
    public String getFullDate() {
        return getDayName() + " " + day + " " + getMonthName() + " " + year;
    }

    /**
     * The date and the time of day, e.g. "1402/07/25 14:05".
     */
    public String getDateTime() {
        return format() + " " + formatTime(calendar);
    }

    public String getDateTimeString() {
        return getDateTime();
    }

    public String formatNow() {
        return getDateTime();
    }

    public String getDisplayText() {
        return getDateTime();
    }

    /**
     * Date and time without separators that a file name can't hold, e.g. "14020725-140512".
     */
    public String getTimestamp() {
        return String.format(Locale.US, "%d%02d%02d-%02d%02d%02d", year, month, day,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * "HH:mm" of the given calendar.
     */
    public String formatTime(Calendar time) {
        return String.format(Locale.US, "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    public String getTimeString(Calendar time) {
        return formatTime(time);
    }

    public String getDayName() {
        return DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public String getMonthName() {
        return AppUtils.getPersianMonthName(month);
    }

    /**
     * The month (1..12) a Persian month name stands for, Arabic or Persian yeh and kaf alike; 0
     * for any other text.
     */
    public int getMonthNumber(String monthName) {
        if (monthName == null) {
            return 0;
        }
        String name = monthName.trim().replace('ي', 'ی').replace('ك', 'ک');
        for (int m = 1; m <= 12; m++) {
            if (AppUtils.getPersianMonthName(m).equals(name)) {
                return m;
            }
        }
        return 0;
    }

    private void readCalendar() {
        int[] p = jdnToPersian(gregorianToJdn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)));
        year = p[0];
        month = p[1];
        day = p[2];
    }

    /**
     * For Persian year py: {leap, gregorian year of its start, day of March it starts on}, where
     * leap is the number of years since the last leap year (0 in a leap year).
     */
    private static int[] yearInfo(int py) {
        if (py < BREAKS[0] || py >= BREAKS[BREAKS.length - 1]) {
            throw new IllegalArgumentException("Persian year out of range: " + py);
        }
        int gy = py + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (py < jm) {
                break;
            }
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = py - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ++;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, gy, march};
    }

    private static int persianToJdn(int py, int pm, int pd) {
        int[] info = yearInfo(py);
        return gregorianToJdn(info[1], 3, info[2]) + (pm - 1) * 31 - pm / 7 * (pm - 7) + pd - 1;
    }

    private static int[] jdnToPersian(int jdn) {
        int gy = jdnToGregorian(jdn)[0];
        int py = gy - 621;
        int[] info = yearInfo(py);
        int k = jdn - gregorianToJdn(gy, 3, info[2]);
        if (k >= 0) {
            if (k <= 185) {
                return new int[]{py, 1 + k / 31, k % 31 + 1};
            }
            k -= 186;
        } else {
            py--;
            k += 179;
            if (info[0] == 1) {
                k++;
            }
        }
        return new int[]{py, 7 + k / 30, k % 30 + 1};
    }

    private static int gregorianToJdn(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    private static int[] jdnToGregorian(int jdn) {
        int j = 4 * jdn + 139361631;
        j += (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = (j % 1461) / 4 * 5 + 308;
        int gd = (i % 153) / 5 + 1;
        int gm = (i / 153) % 12 + 1;
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new int[]{gy, gm, gd};
    }
}
