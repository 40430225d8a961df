/*
 * Single no-argument hook, doBack, for implementers to carry out a back step.
 */
package com.ellevio.mobilebanksina.listener;

public interface BackCallback {
    void doBack();
 }
