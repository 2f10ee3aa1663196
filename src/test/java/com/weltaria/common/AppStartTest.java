/*
 * Tests the startup wiring of the application that the test manifest declares, and the crash
 * handler's forwarding. The first test checks that the app registers with both UserApp and
 * UserAppEnv and that the default uncaught exception handler and ad manager are installed. It also
 * checks that a first ad-init time is saved and that UserApp.isBackground flips once an activity
 * is paused and stopped. The second test records crashes through an earlier default handler.
 */
package com.weltaria.common;

import com.weltaria.AppRun;
import android.app.Activity;
import android.app.Application;

import com.dbt.adsjh.sdk.DAUAdzManager;
import com.weltaria.ad.AdsManagerTemplateBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppRun {

    @Test
    public void manifestAppRegistersItselfAndTracksForeground() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof com.weltaria.number.GameApp);
        assertSame(app, UserApp.curApp());
        assertSame(app, UserAppEnv.getAppMain());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppExceptionHandler);
        assertTrue(DAUAdzManager.getInstance().isInitialized());
        assertFalse(UserApp.getSharePrefParamValue(app, AdsManagerTemplateBase.FIRST_INI_AD_TIME, "").isEmpty());

        // A set-up activity is resumed, so the app counts as foreground until pause and stop run
        // on it.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(UserApp.isBackground());
        screen.pause().stop();
        assertTrue(UserApp.isBackground());
    }

    @Test
    public void crashHandlerHandsTheCrashOnOnce() {
        final List<Throwable> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        AppExceptionHandler handler = AppExceptionHandler.getInstance();
        handler.init(RuntimeEnvironment.getApplication());
        // Calling init twice checks that repeated setup still forwards a crash to the earlier
        // default handler only once, which the list size of 1 proves.
        handler.init(RuntimeEnvironment.getApplication());

        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, seen.size());
        assertSame(crash, seen.get(0));
    }
}
