/*
 * Pairs one transaction history row with its statement rows. The DAO implementation fills both
 * public fields. The getter returns the statements sorted latest time of day first, keeping only
 * those the visibility filter accepts.
 */
package com.ellevio.mobilebanksina.model.room;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import com.ellevio.mobilebanksina.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionHistoryWithStatement {
    public TransactionHistoryRoom transactionHistory;
    public List<TransactionHistoryStatementRoom> transactionHistoryStatements;

    public TransactionHistoryRoom getTransactionHistory() {
        return transactionHistory;
    }

    public List<TransactionHistoryStatementRoom> getTransactionHistoryStatements() {
        // A missing list yields a new empty list rather than null, so callers can iterate without
        // checks.
        if (transactionHistoryStatements == null) {
            return new ArrayList<>();
        }
        // Latest time of day first; the time is the part after "-" in the date
        Collections.sort(transactionHistoryStatements, (o1, o2) -> {
            String o1Time = AppUtils.formatTime(o1.getDate().replaceAll(" ", "").split("-")[1]);
            String o2Time = AppUtils.formatTime(o2.getDate().replaceAll(" ", "").split("-")[1]);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            try {
                // Parsing o2 into date1 and comparing it with o1 reverses the natural order, which
                // gives the descending sort.
                Date date1 = simpleDateFormat.parse(o2Time);
                Date date2 = simpleDateFormat.parse(o1Time);
                return date1.compareTo(date2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A time that fails to parse makes the pair compare as equal instead of stopping the
            // sort.
            return 0;
        });
        // Only the statements that pass the visibility filter
        return StreamSupport.stream(transactionHistoryStatements)
                .filter(AppUtils.visibilityPredicate())
                .collect(Collectors.toList());
    }
}
