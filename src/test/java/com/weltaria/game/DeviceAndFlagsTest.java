/*
 * Checks the static GameActHelper methods the game calls once an AppActivity is running through
 * Game.start. They cover device identifiers chosen by index, screen and storage values, detecting
 * and opening other apps, clipboard, vibration and orientation, engine preference storage, and
 * feature flags together with the policy URL. Many checks change the Robolectric environment after
 * the game has started (ANDROID_ID, device id, installed packages, clipboard, locale) and only
 * then read the helper's answer, so those helpers query the system at call time. The default
 * locale, which is global state, is restored in finally.
 */
package com.weltaria.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weltaria.AppRun;
import com.weltaria.Game;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.number.AppActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceAndFlagsTest extends AppRun {

    @Test
    public void deviceAndAppInfoForTheGame() throws Exception {
        // External storage is mounted before start so that getExternalCacheDir returns a path for
        // the comparison further down.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppActivity game = Game.start();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // Index 0 gives a 36-character identifier, the length of a canonical UUID string, and
        // repeated calls return the same value; 3 gives ANDROID_ID, 4 the telephony device id, and
        // 2 an empty string in this environment.
        String uuid = GameActHelper.getDeviceMsg(0);
        assertEquals(36, uuid.length());
        assertEquals(uuid, GameActHelper.getDeviceMsg(0));
        assertEquals("a1b2", GameActHelper.getDeviceMsg(3));
        assertEquals("860000000000001", GameActHelper.getDeviceMsg(4));
        assertEquals("", GameActHelper.getDeviceMsg(2));
        assertNotNull(GameActHelper.getMacAdress());

        assertEquals(game.getResources().getDisplayMetrics().widthPixels, GameActHelper.getScreenWidth());
        assertEquals(game.getResources().getDisplayMetrics().heightPixels, GameActHelper.getScreenHeight());
        assertTrue(GameActHelper.getStatusBarHeight(game) > 0);
        assertEquals(0, GameActHelper.getAppLocal());
        assertEquals(game.getExternalCacheDir().getPath(), GameActHelper.getExternalCacheDirPathStatic());

        // App index 0 maps to the Weibo package, and isAppInstalled only becomes true after that
        // package is added to the package manager.
        assertEquals("com.sina.weibo", GameActHelper.getAppPackage(0));
        assertFalse(GameActHelper.isAppInstalled(0));
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(game.getPackageManager()).installPackage(weibo);
        assertTrue(GameActHelper.isAppInstalled(0));
        // openAppScheme returns false for a package that is not installed; for an installed one it
        // starts an activity whose data is the given scheme URI.
        assertFalse(GameActHelper.openAppScheme("com.tencent.mm", "weixin://dl/scan"));
        assertTrue(GameActHelper.openAppScheme("com.sina.weibo", "sinaweibo://share"));
        assertEquals("sinaweibo://share", shadowOf(game).getNextStartedActivity().getDataString());
        // openUrl starts an ACTION_VIEW intent whose data is the URL.
        GameActHelper.openUrl("https://number.example/help", true);
        Intent url = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://number.example/help", url.getDataString());

        ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("code", "INVITE42"));
        assertEquals("INVITE42", GameActHelper.getClipboardMsg(game));
        // The duration is passed in milliseconds, and the vibrator receives the same value, 120.
        GameActHelper.vibrateStatic(120);
        assertEquals(120, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Requests landscape on the activity and records Configuration.ORIENTATION_LANDSCAPE in
        // the static orientation field.
        GameActHelper.changeScreenOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, GameActHelper.orientation);
    }

    @Test
    public void gameUserDefaultsAreTheEnginesPreferences() {
        AppActivity game = Game.start();
        // The values are written to the Cocos2dxPrefsFile shared preferences, which are the file
        // Cocos2d-x user defaults use, and the getters read them back without falling back to
        // their defaults.
        GameActHelper.setGameUserDefalutIntValue(game, "best", 42);
        GameActHelper.setGameUserDefalutStringValue(game, "name", "amy");
        GameActHelper.setGameUserDefalutBooleanValue(game, "sound", false);
        assertEquals(42, game.getSharedPreferences("Cocos2dxPrefsFile", 0).getInt("best", 0));
        assertEquals(42, GameActHelper.getGameUserDefalutIntValue(game, "best", 0));
        assertEquals("amy", GameActHelper.getGameUserDefalutStringValue(game, "name", ""));
        assertFalse(GameActHelper.getGameUserDefalutBooleanValue(game, "sound", true));
    }

    @Test
    public void flagsThatTheGameReads() {
        AppActivity game = Game.start();
        // These are the expected flag values when no online configuration has been stored.
        assertFalse(GameActHelper.isRequestLocationInEeaOrUnknownStatic());
        assertTrue(GameActHelper.isShowFeedback());
        assertTrue(GameActHelper.isShowShare());
        assertEquals(0, GameActHelper.getShareMode());
        assertEquals(0, GameActHelper.getCommentType());
        assertEquals(0, GameActHelper.getLikeType());
        assertFalse(GameActHelper.isShowAdsBuyItems());
        assertFalse(GameActHelper.isShowOneEntraceForMoreGameStatic());
        assertTrue(GameActHelper.isShowRealNameRegistration());
        assertTrue(GameActHelper.isShowUserProtocolStatic());
        assertTrue(GameActHelper.isShowContactInformation());
        assertEquals(0, GameActHelper.showOfflineAdsStatic());

        // The default locale is process-wide, so the previous one is put back in finally to keep
        // other tests unaffected.
        Locale before = Locale.getDefault();
        try {
            // With no online value, the policy URL is picked by locale: simplified Chinese ends in
            // index_cn.html and US English in index_en.html.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertTrue(GameActHelper.getPolicyUrl(game).endsWith("index_cn.html"));
            Locale.setDefault(Locale.US);
            assertTrue(GameActHelper.getPolicyUrl(game).endsWith("index_en.html"));
        } finally {
            Locale.setDefault(before);
        }
        // After init, a PolicyUrl entry in the stored online-config JSON takes precedence over the
        // locale choice; commit() writes synchronously, so the read right after sees it.
        DBTOnlineConfigAgent.init(game, null);
        game.getSharedPreferences(DBTOnlineConfigAgent.ONLINE_SP_KEY_NAME, 0).edit()
                .putString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, "{\"PolicyUrl\":\"https://number.example/policy\"}").commit();
        assertEquals("https://number.example/policy", BaseActivityHelper.getOnlineConfigParams(game, "PolicyUrl"));
        assertEquals("https://number.example/policy", GameActHelper.getPolicyUrl(game));

        // Setting the flag makes it read true, and running the delayed initialisation clears it
        // again.
        GameActHelper.setDelayInitThirtySDK();
        assertTrue(GameActHelper.getDelayInitThirtySDK());
        GameActHelper.delayInitThirtySDK();
        assertFalse(GameActHelper.getDelayInitThirtySDK());
    }
}
