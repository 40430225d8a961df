/*
 * Declares an empty class with no fields or methods.
 */
package com.ellevio.mobilebanksina.model;

public class TransactionHistoryListItem {
}
