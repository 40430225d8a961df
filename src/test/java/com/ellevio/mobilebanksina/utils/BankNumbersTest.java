/*
 * Checks AppUtils' IBAN, Luhn and bank-name rules against fixed numbers; the private helper
 * recomputes ISO 13616 check digits on its own, so a generated IBAN is validated and not only
 * compared.
 */
package com.ellevio.mobilebanksina.utils;

import org.junit.Test;

import java.math.BigInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * AppUtils' rules for account and card numbers: the IBAN built from a deposit number, and the
 * Luhn check and bank lookup of card numbers.
 */
public class BankNumbersTest {

    /** ISO 13616: the first four characters moved to the end, letters as numbers, mod 97 is 1. */
    private static boolean hasValidCheckDigits(String iban) {
        // Moving the country code and check digits to the end puts the check digits last, where
        // the mod-97 rule expects them.
        String moved = iban.substring(4) + iban.substring(0, 4);
        StringBuilder digits = new StringBuilder();
        for (char c : moved.toCharArray()) {
            // Each letter becomes two digits, A as 10 up to Z as 35, so IR becomes 1827.
            digits.append(Character.isLetter(c) ? String.valueOf(c - 'A' + 10) : String.valueOf(c));
        }
        // The digit string is far longer than a long can hold, hence BigInteger.
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    @Test
    public void depositNumbersGiveSinaIbans() {
        // The expected IBAN shows the four parts padded to 5, 3, 8 and 3 digits after the bank
        // code 059: 00001 002 00000003 004.
        assertEquals("IR600590000100200000003004", AppUtils.generateIban("1-2-3-4"));
        String iban = AppUtils.generateIban("324-850-1520931-1");
        assertEquals("IR370590032485001520931001", iban);
        assertTrue(hasValidCheckDigits(iban));
        assertTrue(AppUtils.isSinaIban(iban));
        assertEquals("سینا", AppUtils.getBankNameFromIban(iban));
    }

    @Test
    public void malformedDepositNumbersGiveNoIban() {
        assertEquals("-", AppUtils.generateIban("1-2-3"));
        assertEquals("-", AppUtils.generateIban("1-2-x-4"));
        assertEquals("-", AppUtils.generateIban(null));
        assertFalse(AppUtils.isSinaIban("IR60059"));
    }

    @Test
    public void cardNumbersPassTheLuhnCheck() {
        assertTrue(AppUtils.isLuhnValid("6393461234567895"));
        assertFalse(AppUtils.isLuhnValid("6393461234567894"));
        assertTrue(AppUtils.isLuhnValid("4111111111111111"));
        // Spaces fail the Luhn check, though getBankNameFromCard below accepts the spaced form.
        assertFalse(AppUtils.isLuhnValid("4111 1111 1111 1111"));
        assertFalse(AppUtils.isLuhnValid(null));
    }

    @Test
    public void cardNumbersNameTheirBank() {
        assertTrue(AppUtils.isSinaCard("6393461234567895"));
        assertFalse(AppUtils.isSinaCard("4111111111111111"));
        assertEquals("سینا", AppUtils.getBankNameFromCard("6393 4612 3456 7895"));
        assertNull(AppUtils.getBankNameFromCard("12345"));
    }
}
