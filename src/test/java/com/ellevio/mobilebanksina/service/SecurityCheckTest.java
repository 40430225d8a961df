package com.ellevio.mobilebanksina.service;

import android.app.Activity;
import android.app.Dialog;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * SecurityChecker runs on each screen's resume and stays in force: here the integrity check
 * fails (the native library's CRCs never match), so the first screen shows the security error
 * dialog, and the screen goes on behind it.
 */
public class SecurityCheckTest extends AppTestCase {

    @Test
    public void failedIntegrityCheckShowsItsDialogOverTheScreen() throws Exception {
        Activity screen = Screens.launchLauncher();

        Dialog error = Screens.awaitDialogWithText(screen.getString(R.string.error_device_other), 10000);

        assertNotNull("no security error dialog", error);
        assertTrue(error.isShowing());
        assertNotNull(Screens.findText(error.getWindow().getDecorView(), screen.getString(R.string.error_title)));
        assertFalse(screen.isFinishing());
    }
}
