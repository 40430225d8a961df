package com.ellevio.mobilebanksina.model;

/**
 * A currency the bank works with. Nothing in the app reads its contents yet, so it carries no
 * fields.
 */
public class CurrencyBean {
}
