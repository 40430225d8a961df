/*
 * Turns a long into Persian words. It splits the decimal digits into groups of three from the
 * right, names each nonzero group through belowThousand followed by its scale word, and joins the
 * parts with " و ". Zero is answered before the grouping starts, and the minus word is added after
 * it.
 */
package com.ellevio.mobilebanksina.utils;

/**
 * Writes an amount out in Persian words, the readable line that amount fields show under the
 * digits: 1250000 gives "یک میلیون و دویست و پنجاه هزار".
 */
public final class AmountFormatter {

    private static final String ZERO = "صفر";
    private static final String MINUS = "منفی";
    private static final String AND = " و ";

    private static final String[] ONES = {"", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
    private static final String[] TEENS = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده",
            "هفده", "هجده", "نوزده"};
    private static final String[] TENS = {"", "", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
    private static final String[] HUNDREDS = {"", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد",
            "هشتصد", "نهصد"};
    /** Names of the groups of three digits, from the right. */
    private static final String[] SCALES = {"", "هزار", "میلیون", "میلیارد", "تریلیون", "تریلیارد", "کوادریلیون"};

    private AmountFormatter() {
    }

    public static String format(long amount) {
        if (amount == 0) {
            return ZERO;
        }
        // Working on the digits keeps Long.MIN_VALUE, whose negation overflows, in reach.
        String digits = String.valueOf(amount);
        boolean negative = digits.startsWith("-");
        if (negative) {
            digits = digits.substring(1);
        }

        StringBuilder words = new StringBuilder();
        // Worked example with 1250000: there are 7 digits, so groups is 3 and the first end is 1.
        // The groups are then "1" (g=2, million), "250" (g=1, thousand) and "000", which is
        // skipped.
        int groups = (digits.length() + 2) / 3;
        int end = digits.length() - (groups - 1) * 3;
        int start = 0;
        for (int g = groups - 1; g >= 0; g--) {
            int value = Integer.parseInt(digits.substring(start, end));
            // An all-zero group adds neither a joining "و" nor a scale word.
            if (value != 0) {
                if (words.length() > 0) {
                    words.append(AND);
                }
                words.append(belowThousand(value));
                if (g > 0) {
                    // g is at most 6, because a long has at most 19 digits, and 6 is the last
                    // index of SCALES.
                    words.append(' ').append(SCALES[g]);
                }
            }
            start = end;
            end += 3;
        }
        return negative ? MINUS + " " + words : words.toString();
    }

    private static String belowThousand(int value) {
        // value / 100 falls in 0 to 9; index 0 gives an empty string, so the check below adds no
        // leading "و".
        StringBuilder words = new StringBuilder(HUNDREDS[value / 100]);
        int rest = value % 100;
        if (rest == 0) {
            return words.toString();
        }
        if (words.length() > 0) {
            words.append(AND);
        }
        // 1 to 9 come from ONES and 10 to 19 from TEENS; from 20 up, the tens word is joined to
        // any units, so 250 gives "دویست و پنجاه".
        if (rest < 10) {
            words.append(ONES[rest]);
        } else if (rest < 20) {
            words.append(TEENS[rest - 10]);
        } else {
            words.append(TENS[rest / 10]);
            if (rest % 10 != 0) {
                words.append(AND).append(ONES[rest % 10]);
            }
        }
        return words.toString();
    }
}
