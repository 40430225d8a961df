package com.ellevio.mobilebanksina.model;

/**
 * The card authorization part of an InputBean. Nothing in the app reads or fills its contents
 * yet, so it carries no fields.
 */
public class CardAuthorizeParamsBean {
}
