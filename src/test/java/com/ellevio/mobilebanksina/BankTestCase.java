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

    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    protected Application app;

    private final boolean realSpinnerSelection;

    protected BankTestCase() {
        this(false);
    }

    /**
     * With realSpinnerSelection, a spinner tells its listener of a new selection when it is next
     * laid out, as on a device, rather than inside setSelection as Robolectric's shadow does by
     * default: the app's pickers select a row before they set the listener that should get it.
     */
    protected BankTestCase(boolean realSpinnerSelection) {
        this.realSpinnerSelection = realSpinnerSelection;
    }

    @Before
    public void startBank() throws Exception {
        if (realSpinnerSelection) {
            System.setProperty(REAL_SPINNER_SELECTION, "true");
        }
        BankStandIn.start();
        app = RuntimeEnvironment.getApplication();
        BankService.getInstance(app).clearSession();
    }

    @After
    public void logOut() {
        System.clearProperty(REAL_SPINNER_SELECTION);
        try {
            BankService.getInstance(app).logout();
        } catch (ConnectionException e) {
            // the session had already ended
        }
    }
}
