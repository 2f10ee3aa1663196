package com.weltaria;

import com.weltaria.host.ShadowUserApp;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of the app in Robolectric; each test is a run of a new app process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    @After
    public void endProcess() {
        // Ends the app process after every test, so the next test starts with a fresh app.
        ShadowUserApp.endProcess();
    }
}
