package com.ellevio.mobilebanksina;

import android.content.Context;

import com.ellevio.mobilebanksina.model.room.HamrahBankSinaDatabase;
import com.ellevio.mobilebanksina.service.ChequeReminder;
import com.ellevio.mobilebanksina.service.LoanReminder;
import com.ellevio.mobilebanksina.service.PfmReminder;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import keystorestandin.AndroidKeyStoreStandIn;

/**
 * Base of the tests that start the app as the manifest does. Robolectric makes a new
 * Application for each test in the same class loader, and HamrahBankSinaApplication.onCreate
 * sets Picasso's singleton, which may be set only once: it is cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        // The device's key store, which the app's secure storage needs and Robolectric's host lacks.
        AndroidKeyStoreStandIn.install();
    }

    /**
     * The reminders are eager singletons that take the Application's context and database when
     * their class loads, in the first test that uses one: they are pointed at this test's.
     */
    @Before
    public void pointRemindersAtThisApplication() throws Exception {
        for (Object reminder : new Object[]{LoanReminder.getInstance(), ChequeReminder.getInstance(), PfmReminder.getInstance()}) {
            for (Field field : reminder.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getType() == Context.class) {
                    field.set(reminder, HamrahBankSinaApplication.getAppContext());
                } else if (field.getType() == HamrahBankSinaDatabase.class) {
                    field.set(reminder, HamrahBankSinaApplication.getInstance().getDatabase());
                }
            }
        }
    }

    @After
    public void clearPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * JobManager.create, which the next test's Application calls, returns the manager of the
     * first Application while one is kept, and android-job's APIs keep proxies bound to it: both
     * are cleared, so each test's jobs use its own Application.
     */
    @After
    public void clearJobManager() throws Exception {
        Field instance = JobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
    }
}
