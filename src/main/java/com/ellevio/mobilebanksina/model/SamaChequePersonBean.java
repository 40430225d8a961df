package com.ellevio.mobilebanksina.model;

import java.io.Serializable;

/**
 * The person part of a SAMA cheque inquiry answer. Nothing in the app reads its contents yet, so
 * it carries no fields. Serializable like the response that holds it.
 */
public class SamaChequePersonBean implements Serializable {
}
