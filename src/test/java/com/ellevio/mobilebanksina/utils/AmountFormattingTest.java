/*
 * Feeds fixed strings and numbers to AppUtils and AmountFormatter and compares the exact text each
 * returns; the cases cover signs, fractions, null and zero.
 */
package com.ellevio.mobilebanksina.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Amounts as the screens show them: digits with thousands separators (AppUtils) and the amount
 * written out in Persian words under amount fields (AmountFormatter).
 */
public class AmountFormattingTest {

    @Test
    public void separatorsGoEveryThreeDigits() {
        assertEquals("1,250,000", AppUtils.formatAmount("1250000"));
        assertEquals("-1,234,567", AppUtils.formatAmount("-1234567"));
        // A zero fraction is dropped by formatAmount, whereas addThousandSeparators below keeps
        // the fraction .89.
        assertEquals("1,250,000", AppUtils.formatAmount("1250000.00"));
        assertEquals("123", AppUtils.formatAmount("123"));
        assertEquals("", AppUtils.formatAmount(null));
        assertEquals("1,234,567.89", AppUtils.addThousandSeparators("1234567.89"));
        // normalizeSeparator writes the minus sign after the grouped digits, while stripNonDigits
        // keeps it in front and only drops the commas.
        assertEquals("1,234-", AppUtils.normalizeSeparator("-1234"));
        assertEquals("-1234", AppUtils.stripNonDigits("-1,234"));
    }

    @Test
    public void amountsAreWrittenInWords() {
        assertEquals("یک میلیون و دویست و پنجاه هزار", AmountFormatter.format(1250000));
        assertEquals("یک هزار و یک", AmountFormatter.format(1001));
        assertEquals("صد و بیست و سه", AmountFormatter.format(123));
        assertEquals("دو میلیارد", AmountFormatter.format(2000000000L));
        assertEquals("صفر", AmountFormatter.format(0));
        assertEquals("منفی پانزده", AmountFormatter.format(-15));
    }
}
