/*
 * Tests PersianDate on known days in both directions, on roll-over of out-of-range days and
 * months, on keeping the time of day and on day and month names; the helpers take 1-based
 * Gregorian or Persian parts.
 */
package com.ellevio.mobilebanksina.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * PersianDate: conversion between the Gregorian and Persian calendars on known days, and the
 * roll-over the transfer schedules rely on when they step by days and months.
 */
public class PersianDateTest {

    private static PersianDate gregorian(int year, int month, int day) {
        // Calendar months are zero-based, hence month - 1; the fixed 10:30 is what the time-of-day
        // test reads back.
        return new PersianDate(new GregorianCalendar(year, month - 1, day, 10, 30));
    }

    private static PersianDate persian(int year, int month, int day) {
        PersianDate date = new PersianDate();
        date.setDate(year, month, day);
        return date;
    }

    private static String ymd(Calendar calendar) {
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void gregorianDaysGiveTheirPersianDates() {
        assertEquals("1403/01/01", gregorian(2024, 3, 20).format());
        assertEquals("1402/07/25", gregorian(2023, 10, 17).format());
        assertEquals("1357/11/22", gregorian(1979, 2, 11).format());
        // 1399 is a leap year, so its last month has a 30th day.
        assertEquals("1399/12/30", gregorian(2021, 3, 20).format());
        assertEquals("1400/01/01", gregorian(2021, 3, 21).format());
    }

    @Test
    public void persianDatesGiveTheirGregorianDays() {
        assertEquals("2025-3-21", ymd(persian(1404, 1, 1).getCalendar()));
        assertEquals("2023-10-17", ymd(persian(1402, 7, 25).getCalendar()));
        PersianDate date = new PersianDate();
        // Unlike the GregorianCalendar constructor, setGregorianDate takes a 1-based month: 3 is
        // March.
        date.setGregorianDate(2024, 3, 19);
        assertEquals("1402/12/29", date.format());
    }

    @Test
    public void theLastMonthHasThirtyDaysOnlyInLeapYears() {
        PersianDate date = new PersianDate();
        assertTrue(date.isLeapYear(1399));
        assertTrue(date.isLeapYear(1403));
        assertFalse(date.isLeapYear(1402));
        assertFalse(date.isLeapYear(1404));
        assertEquals("2025-3-20", ymd(persian(1403, 12, 30).getCalendar()));
        // 1402 is not a leap year, so its 12th month has 29 days and day 30 rolls into 1403/01/01.
        assertEquals("1403/01/01", persian(1402, 12, 30).format());
    }

    @Test
    public void daysAndMonthsPastTheEndsRollOver() {
        // 31 days of Shahrivar after the 31st: Mehr has 30 days.
        assertEquals("1402/08/01", persian(1402, 6, 31 + 31).format());
        // A monthly step from 1402/07/25 adds Mehr's 30 days.
        assertEquals("1402/08/25", persian(1402, 7, 25 + 30).format());
        // Month 13 rolls into the first month of the next year.
        assertEquals("1403/01/01", persian(1402, 13, 1).format());
        // Day 0 gives the previous month's last day, 29 in 1402's 12th month, and month 0 below
        // gives the 12th month of the previous year.
        assertEquals("1402/12/29", persian(1403, 1, 0).format());
        assertEquals("1402/12/05", persian(1403, 0, 5).format());
    }

    @Test
    public void settingTheDateKeepsTheTimeOfDay() {
        PersianDate date = gregorian(2023, 10, 17);
        // setDate changes only the date: the 10:30 set by the helper survives.
        date.setDate(1402, 8, 1);
        assertEquals(10, date.getCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals("1402/08/01 10:30", date.getDateTime());
    }

    @Test
    public void namesOfDaysAndMonths() {
        PersianDate date = gregorian(2023, 10, 17);
        assertEquals("سه‌شنبه", date.getDayName());
        assertEquals("مهر", date.getMonthName());
        assertEquals("سه‌شنبه 25 مهر 1402", date.getFullDate());
        assertEquals(7, date.getMonthNumber("مهر"));
        // The month name spelled here with Arabic yeh is still matched, and an unrecognised name
        // gives 0.
        assertEquals(1, date.getMonthNumber("فروردين"));
        assertEquals(0, date.getMonthNumber("October"));
        assertEquals("1402/07/25", AppUtils.formatPersianDate("مهر 25 1402"));
    }
}
