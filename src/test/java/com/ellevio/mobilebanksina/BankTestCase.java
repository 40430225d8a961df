package com.ellevio.mobilebanksina;

import android.app.Application;

import com.ellevio.mobilebanksina.exception.ConnectionException;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that use the app against the bank stand-in: starts the stand-in and clears
 * any session before each test, and ends the test's session after it.
 */
public abstract class BankTestCase extends AppTestCase {

    protected Application app;

    @Before
    public void startBank() throws Exception {
        BankStandIn.start();
        app = RuntimeEnvironment.getApplication();
        BankService.getInstance(app).clearSession();
    }

    @After
    public void logOut() {
        try {
            BankService.getInstance(app).logout();
        } catch (ConnectionException e) {
            // the session had already ended
        }
    }
}
