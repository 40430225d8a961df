package com.ellevio.mobilebanksina.model;

/**
 * The customer a credit dossier belongs to. Nothing in the app reads its contents yet, so it
 * carries no fields.
 */
public class Customer {
}
