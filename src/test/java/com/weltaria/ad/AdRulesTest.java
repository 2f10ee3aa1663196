package com.weltaria.ad;

import android.app.Application;
import android.os.Bundle;

import com.weltaria.AppRun;
import com.weltaria.Idle;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.host.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdRulesTest extends AppRun {
    /**
     * One day in milliseconds.
     */
    static final long DAY = 24 * 3600 * 1000L;
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's mutable package info lets a test change the meta-data that the app reads at
     * run time.
     */
    Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    void firstAdInitDaysAgo(double days) {
        // The time is stored as a millisecond string. For example, 0.5 days puts it 12 hours
        // before now.
        UserApp.setSharePrefParamValue(app, AdsManagerTemplateBase.FIRST_INI_AD_TIME,
                String.valueOf(System.currentTimeMillis() - (long) (days * DAY)));
    }

    @Test
    public void removedAdsAndSwitchedOffTypesShowNothing() {
        assertFalse(AdsManagerTemplateBase.isNoBanner());
        assertTrue(AdsManagerTemplateBase.isShowGameAdsBtn());
        // After ads are removed, every full-screen type and the banner are expected off, and the
        // ad button is expected hidden.
        AdsManagerTemplateBase.setRemoveAdsStatic();
        assertTrue(AdsManagerTemplateBase.isOpenRemoveAds());
        assertTrue(AdsManagerTemplateBase.isNoBanner());
        assertTrue(AdsManagerTemplateBase.isNoInterstitial());
        assertTrue(AdsManagerTemplateBase.isNoSplash());
        assertFalse(AdsManagerTemplateBase.isShowGameAdsBtn());

        // With this preference at "0" and the static ShowVideoAd switch off, video is expected to
        // be refused.
        UserApp.setSharePrefParamValue(app, "q4g3g2", "0");
        AdsConstant.ShowVideoAd = false;
        try {
            assertFalse(AdsManagerTemplateBase.isAllowShowVideo());
        } finally {
            // The static switch is set back to true even when the assertion fails.
            AdsConstant.ShowVideoAd = true;
        }
    }

    @Test
    public void noBannerDaysComeFromTheSyncedOnlineConfig() throws Exception {
        StandInServer server = StandInServer.get();
        // With a limit of 3 days and a first ad start 2 days ago, the banner is expected to stay
        // off.
        server.params(app.getPackageName()).put("NO_BANNER_DAY", "3");
        metaData().putString("APPVER_TYPE", "NO_BANNER");
        firstAdInitDaysAgo(2);
        UserApp.curApp().onAppStart();
        // The sync runs on other threads, so the looper is run for up to 10 seconds until the
        // stored JSON holds the key.
        assertTrue(Idle.until(() -> app.getSharedPreferences(DBTOnlineConfigAgent.ONLINE_SP_KEY_NAME, 0)
                .getString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, "").contains("NO_BANNER_DAY"), 10000));
        assertTrue(AdsManagerTemplateBase.isNoBanner());
        server.forget(app.getPackageName());

        DBTOnlineConfigAgent.init(app, null);
        // A stored limit of 1 day is now below the 2 days already passed, so the banner is
        // expected back.
        app.getSharedPreferences(DBTOnlineConfigAgent.ONLINE_SP_KEY_NAME, 0).edit()
                .putString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, "{\"NO_BANNER_DAY\":\"1\"}").commit();
        assertFalse(AdsManagerTemplateBase.isNoBanner());
    }

    @Test
    public void newBuildsKeepInterstitialsAwayForThreeDays() {
        DBTOnlineConfigAgent.init(app, null);
        metaData().putString("APPVER_TYPE", "FIRST_INTERAD");
        // BUILD_TIME is in seconds. One day and one second ago falls inside the window, so
        // interstitials stay off; 4 days ago falls outside it.
        metaData().putInt("BUILD_TIME", (int) ((System.currentTimeMillis() - DAY - 1000) / 1000));
        firstAdInitDaysAgo(0);
        assertTrue(AdsManagerTemplateBase.isNoInterstitial());
        metaData().putInt("BUILD_TIME", (int) ((System.currentTimeMillis() - 4 * DAY) / 1000));
        assertFalse(AdsManagerTemplateBase.isNoInterstitial());
    }

    @Test
    public void dayWindowsOfSplashVideoAndAdButtons() {
        DBTOnlineConfigAgent.init(app, null);
        metaData().putString("APPVER_TYPE", "NO_SPLASH,NO_VIDEO,HIDDEN_ADS_BTN");
        // Half a day after the first ad start, splash, video and the ad button are all expected
        // off; at 1.5 days all come back.
        firstAdInitDaysAgo(0.5);
        assertTrue(AdsManagerTemplateBase.isNoSplash());
        assertFalse(AdsManagerTemplateBase.isAllowShowVideo());
        assertFalse(AdsManagerTemplateBase.isShowGameAdsBtn());
        firstAdInitDaysAgo(1.5);
        assertFalse(AdsManagerTemplateBase.isNoSplash());
        assertTrue(AdsManagerTemplateBase.isAllowShowVideo());
        assertTrue(AdsManagerTemplateBase.isShowGameAdsBtn());
        metaData().putString("APPVER_TYPE", "HIDDEN_ADS_BTN0");
        // The flag with a trailing 0 is expected to keep the button hidden even at 1.5 days.
        assertFalse(AdsManagerTemplateBase.isShowGameAdsBtn());
    }
}
