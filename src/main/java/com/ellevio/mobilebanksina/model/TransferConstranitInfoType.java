/*
 * Four plain constants naming transfer kinds, with no extra behavior.
 */
package com.ellevio.mobilebanksina.model;

public enum TransferConstranitInfoType {
    NormalTransfer,
    Ach,
    Rtgs,
    AutoTransfer
}
