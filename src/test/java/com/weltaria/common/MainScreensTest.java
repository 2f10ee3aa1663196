/*
 * Drives the main screens through Robolectric to test three things: the rating prompt, the options
 * menu, and the fragment base screen's state and permission handling. Each start builds a fresh
 * activity, but the prompt's counters live in the app's shared preferences, so every start sees
 * what the previous ones stored. The tests edit reputation_time, reputation_times and
 * reputation_req_times directly to put the prompt into a chosen state. The menu tests tell
 * StandInServer which version to report for the package, and remove that entry afterwards. The
 * close item is run inside ExitTrap.
 */
package com.weltaria.common;

import com.weltaria.AppRun;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.weltaria.ExitTrap;
import com.weltaria.Idle;
import com.weltaria.host.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreensTest extends AppRun {
    /**
     * The subclasses only set bCheckAppStart to true, so the plain, AppCompat and fragment screens
     * each run the rating check on start.
     */
    public static class RatedMain extends MainAct {
        { bCheckAppStart = true; }
    }

    public static class RatedAppCompat extends MainActAppCompat {
        { bCheckAppStart = true; }
    }

    public static class RatedFragment extends MainActFragment {
        { bCheckAppStart = true; }
    }

    static UserApp app() {
        return UserApp.curApp();
    }

    /**
     * Starts the screen (an AppCompat one with the AppCompat theme that its app would declare);
     * answers the rating dialog that it showed, or null.
     */
    static Dialog start(Class<? extends Activity> cls, Activity[] started) {
        // The latest dialog before the start is kept so that a dialog left over from an earlier
        // start is not mistaken for a new prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls);
        // AppCompat screens need an AppCompat theme before setup, so it is set on the unstarted
        // activity.
        if (MainActAppCompat.class.isAssignableFrom(cls)) {
            screen.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        }
        started[0] = screen.setup().get();
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog counts only if it is new since this start, non-null and still showing;
        // otherwise the start answers null.
        return (latest != before && latest != null && latest.isShowing()) ? latest : null;
    }

    /** The third start prompts; Yes opens the market for 119 and that result counts the shows. */
    static void promptsOnTheThirdStartAndCountsTheRating(Class<? extends Activity> cls) {
        Activity[] act = new Activity[1];
        assertNull(start(cls, act));
        assertNull(start(cls, act));
        Dialog dialog = start(cls, act);
        // The count is still 0 while the first prompt is showing.
        assertEquals("0", app().getSharePrefParamValue("reputation_times", "0"));

        dialog.findViewById(R.id.btn_reputation_yes).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(act[0]).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=com.weltaria.number", market.getDataString());
        shadowOf(act[0]).receiveResult(market, Activity.RESULT_OK, null);
        assertEquals("1", app().getSharePrefParamValue("done_comment", "0"));

        // Zeroing the stored time and setting the required start count to 2 lets the next start
        // pass both checks. It prompts again even though done_comment is already 1.
        app().setSharePrefParamValue("reputation_time", "0");
        app().setSharePrefParamValue("reputation_req_times", "2");
        assertTrue(start(cls, act) != null);
        assertEquals("1", app().getSharePrefParamValue("reputation_times", "0"));
    }

    @Test
    public void mainActPrompts() {
        promptsOnTheThirdStartAndCountsTheRating(RatedMain.class);
    }

    @Test
    public void appCompatPrompts() {
        promptsOnTheThirdStartAndCountsTheRating(RatedAppCompat.class);
    }

    @Test
    public void fragmentPrompts() {
        promptsOnTheThirdStartAndCountsTheRating(RatedFragment.class);
    }

    @Test
    public void promptWaitsADayAndStopsAfterThreeCountedShows() {
        Activity[] act = new Activity[1];
        app().setSharePrefParamValue("reputation_req_times", "2");
        assertTrue(start(RatedMain.class, act) != null);
        // The start count is met again, yet no prompt shows, because the time written by the
        // prompt just shown now holds it back.
        app().setSharePrefParamValue("reputation_req_times", "2");
        assertNull(start(RatedMain.class, act));

        app().setSharePrefParamValue("reputation_time", "0");
        // With the time zeroed and the start count met, a stored count of 3 alone keeps the prompt
        // from showing.
        app().setSharePrefParamValue("reputation_times", "3");
        app().setSharePrefParamValue("reputation_req_times", "2");
        assertNull(start(RatedMain.class, act));
        // MainAct itself, without bCheckAppStart set, shows no prompt either.
        assertNull(start(MainAct.class, act));
    }

    @Test
    public void menuItemsDoTheirJobs() throws Exception {
        menuItemsDoTheirJobs(MainAct.class);
    }

    @Test
    public void appCompatMenuItemsDoTheirJobs() throws Exception {
        menuItemsDoTheirJobs(MainActAppCompat.class);
    }

    static void menuItemsDoTheirJobs(Class<? extends Activity> cls) throws Exception {
        Activity[] started = new Activity[1];
        start(cls, started);
        Activity act = started[0];
        StandInServer server = StandInServer.get();
        // The server reports version code 2, named 1.1, for this package, which is above the app's
        // version code of 1, so the update item must show the new-version dialog. The finally
        // block removes the entry so that the fragment test still finds no newer version.
        server.latestVersion(act.getPackageName(), 2, "1.1");
        try {
            assertTrue(shadowOf(act).clickMenuItem(R.id.menu_update));
            assertTrue(Idle.untilDialog("发现新版本 1.1"));
        } finally {
            server.forget(act.getPackageName());
        }

        shadowOf(act).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        // The shared text ends with the app's market link, wrapped in a send intent inside a
        // chooser.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.weltaria.number"));

        shadowOf(act).clickMenuItem(R.id.menu_feedback);
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        shadowOf(act).clickMenuItem(R.id.menu_preferences);
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.weltaria.number", settings.getDataString());

        // The close item reaches the process exit, and ExitTrap.run is expected to yield 0 for it.
        // Afterwards the screen is finishing and the app reports that it has exited.
        assertEquals(Integer.valueOf(0), ExitTrap.run(() -> shadowOf(act).clickMenuItem(R.id.menu_close)));
        assertTrue(act.isFinishing());
        assertTrue(UserApp.isAppExited());
    }

    @Test
    public void fragmentUpdateMenuShowsTheUpdateDialog() throws Exception {
        MainActFragment act = Robolectric.buildActivity(MainActFragment.class).setup().get();
        shadowOf(act).clickMenuItem(R.id.menu_update);
        assertTrue(Idle.untilDialog("已是最新版本 1.0"));
    }

    @Test
    public void fragmentBaseSavesRestoresAndRoutesPermissionAnswers() {
        ActivityController<BaseActFragment> screen = Robolectric.buildActivity(BaseActFragment.class).setup();
        // The value is set after setup and then must survive initGlobalParams resetting the
        // params. It can only come back through what the pause, stop and recreate cycle stores and
        // restores.
        app().setGParamValue("LEVEL", "7");
        screen.pause().stop();
        app().initGlobalParams();
        screen.recreate();
        assertEquals("7", app().getGParamValue("LEVEL"));

        BaseActFragment act = screen.get();
        Boolean[] answer = new Boolean[1];
        // No permission is granted yet, so the callback stays unanswered and a request with code
        // 9911 is made. Routing a denied result for that code then answers false.
        act.checkCameraPermission(granted -> answer[0] = granted);
        assertNull(answer[0]);
        assertEquals(9911, shadowOf(act).getLastRequestedPermission().requestCode);
        act.onRequestPermissionsResult(9911, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, answer[0]);

        // Once the permission is granted, checkAlbumPermission answers true straight away, without
        // going through onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        act.checkAlbumPermission(granted -> answer[0] = granted);
        assertEquals(Boolean.TRUE, answer[0]);
    }
}
