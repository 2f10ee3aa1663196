/*
 * Tests the UserApp helpers on the running test application. The areas covered are saving and
 * restoring user props and global params, shared-preference accessors, device and UUID ids, build
 * and version values, channel and language lookups, toasts and dialogs, checks of installed
 * packages, and exitApp. setUp takes the current app before each test, so every test works on the
 * same instance and its stored preferences.
 */
package com.weltaria.common;

import com.weltaria.AppRun;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.weltaria.ExitTrap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserAppTest extends AppRun {
    UserApp app;

    @Before
    public void setUp() {
        app = UserApp.curApp();
    }

    @Test
    public void appInfoIsSavedAndRestoredAsText() {
        // updateUserInfo keeps the username, stored under USERNAME, and ignores the nickname.
        // USERID keeps the default "0" that initDefUserProps set.
        app.initDefUserProps();
        Map<String, Object> data = new HashMap<>();
        data.put("username", "amy");
        data.put("nickname", "ignored");
        app.updateUserInfo(data);
        app.setGParamValue("LEVEL", 7);
        app.setGParamValue("BOARD", new ArrayList<String>());
        app.saveAppInfo();

        // Clearing the props and resetting the params first means the asserts below depend only on
        // what restoreAppInfo reads back.
        app.getUserProps().clear();
        app.initGlobalParams();
        app.restoreAppInfo();
        assertEquals("amy", app.getUserProps().get("USERNAME"));
        assertEquals("0", app.getUserProps().get("USERID"));
        assertFalse(app.getUserProps().containsKey("NICKNAME"));
        // Params come back as text, so the int 7 returns as "7", while the list param comes back
        // as null.
        assertEquals("7", app.getGParamValue("LEVEL"));
        assertNull(app.getGParamObject("BOARD"));

        app.setSharePrefParamIntValue("n", 3);
        app.setSharePrefParamBooleanValue("b", true);
        assertEquals(3, app.getSharePrefParamIntValue("n", 0));
        assertTrue(app.getSharePrefParamBooleanValue("b", false));
        UserApp.setSharePrefParamValue(app, "s", "v");
        assertEquals("v", app.getSharePrefParamValue("s", ""));
        app.removeSharePrefParam("s");
        assertEquals("none", UserApp.getSharePrefParamValue(app, "s", "none"));
    }

    @Test
    public void idsKeysAndVersionsOfTheApp() {
        // The device id is the name-based UUID of the ANDROID_ID bytes, and passing true gives the
        // same value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        String devid = UserApp.getDeviceId(false);
        assertEquals(UUID.nameUUIDFromBytes("abc123".getBytes()).toString(), devid);
        assertEquals(devid, UserApp.getDeviceId(true));
        // getUUID gives the same value on repeated calls.
        assertEquals(UserApp.getUUID(), UserApp.getUUID());

        assertEquals("0012", app.getAppKey());
        assertEquals("official", UserApp.getAppChannelStatic());
        assertEquals("1765497600", UserApp.getAndroidValueStatic("BUILD_TIME"));
        // getVersionName answers "1.0" even when given a null context.
        assertEquals("1.0", UserApp.getVersionName(null));
        assertEquals(1, UserApp.getVersionCode(app));
        // isFirstStartVer stays true until setLastVer records the current version.
        assertTrue(UserApp.isFirstStartVer(app));
        UserApp.setLastVer(app);
        assertFalse(UserApp.isFirstStartVer(app));
    }

    @Test
    public void channelListGivesItsFirstChannel() throws Exception {
        // The channel meta-data holds a list split by "|". getAppChannel answers its first entry
        // and getAppChannelId answers 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "xiaomi|oppo|vivo");
        assertEquals("xiaomi", app.getAppChannel());
        assertEquals(0, app.getAppChannelId());
    }

    @Test
    public void languageOfTheApp() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh_CN", UserApp.getAppLanguage(app));
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("zh_TW", UserApp.getAppLanguage(app));
            Locale.setDefault(Locale.US);
            // Only the two Chinese locales map to a language code; US English gives an empty
            // string.
            assertEquals("", UserApp.getAppLanguage(app));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void messagesInstalledAppsAndDevice() {
        UserApp.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        UserApp.showMessage(act, "title", "body");
        assertEquals("body", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        assertTrue(UserApp.checkInstallPkg(app, app.getPackageName()));
        assertFalse(UserApp.checkInstallPkg(app, "com.example.none"));
        // Opening an installed package starts its launcher activity. An unknown package answers
        // false and shows the no_app toast.
        assertTrue(app.doOpenApp(app.getPackageName()));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.weltaria.game.WelcomeGameAct", opened.getComponent().getClassName());
        assertFalse(app.doOpenApp("com.example.none"));
        assertEquals(app.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertTrue(app.isEmulator(app));
    }

    @Test
    public void exitClearsTheSavedParamsAndEndsTheProcess() {
        app.setGParamValue("LEVEL", "7");
        app.saveGParamMap();
        // exitApp also removes everything stored under GPARAM_DATA, so the value saved by
        // saveGParamMap is gone.
        assertEquals(Integer.valueOf(0), ExitTrap.run(app::exitApp));
        assertTrue(UserApp.isAppExited());
        assertTrue(app.getSharedPreferences("GPARAM_DATA", 0).getAll().isEmpty());

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // With a main activity registered, exitApp is called outside ExitTrap, and the check is
        // that it finishes that activity.
        app.setMainAct(main);
        app.exitApp();
        assertTrue(main.isFinishing());

        MainActGroup group = Robolectric.buildActivity(MainActGroup.class).setup().get();
        // A set-up MainActGroup is finished by exitApp as well, inside ExitTrap.
        assertEquals(Integer.valueOf(0), ExitTrap.run(app::exitApp));
        assertTrue(group.isFinishing());
    }
}
