package com.ellevio.mobilebanksina.activity;

import android.os.Bundle;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.fragment.SayyadChequeMenuFragment;

/**
 * The Sayyad cheque screens, opened from ChequeServicesFragment. It is the main screen started
 * anew on the Sayyad cheque menu, so its fragments reach the host members MainActivity has; the
 * menu's close finishes it and returns to the screen that opened it.
 */
public class SayyadChequeActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted after the home fragment that MainActivity schedules, so the menu replaces it.
        showFragment(new SayyadChequeMenuFragment(), getString(R.string.card_services_tab22));
    }
}
