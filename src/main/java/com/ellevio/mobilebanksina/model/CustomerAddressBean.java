package com.ellevio.mobilebanksina.model;

/**
 * An address of the customer, for opening a deposit. Nothing in the app reads its contents yet,
 * so it carries no fields.
 */
public class CustomerAddressBean {
}
