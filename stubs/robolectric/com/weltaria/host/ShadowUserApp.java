package com.weltaria.host;

import com.weltaria.common.UserApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric ends each run by calling Application.onTerminate, as an emulator does when it ends
 * the app's process. UserApp answers that with System.exit, which here would end the host's JVM
 * and every run in it: the host lets the app's process end without it.
 */
@Implements(UserApp.class)
public class ShadowUserApp extends ShadowApplication {

    @Implementation
    protected void onTerminate() {
    }
}
