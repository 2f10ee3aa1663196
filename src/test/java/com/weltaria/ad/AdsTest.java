/*
 * Drives ads through the running game screen. It calls the static GameAdsHelper and
 * AdsManagerTemplateBase entries, runs the main looper, and finds the results on screen or in the
 * calls recorded by NativeGame. A banner is found as a TextView reading "AD" in the content view.
 * A full-screen ad is the latest dialog that is still showing, and it is closed with its button.
 * Video tests move the looper clock forward by VIDEO_MILLIS to count as watched to the end.
 */
package com.weltaria.ad;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dbt.adsjh.sdk.DAUAdzManager;
import com.weltaria.AppRun;
import com.weltaria.Game;
import com.weltaria.Idle;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.game.GameAdsHelper;
import com.weltaria.game.UserGameHelper;
import com.weltaria.host.NativeGame;
import com.weltaria.number.AppActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppRun {
    /**
     * The ad SDK's singleton, whose readiness and request counters the assertions read.
     */
    final DAUAdzManager sdk = DAUAdzManager.getInstance();

    static void idle() {
        // This runs the tasks already posted to the main looper, such as the ad calls switched to
        // the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView banner(AppActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // The banner is the child TextView whose text is "AD"; null is returned when there is
            // none.
            if (child instanceof TextView && "AD".contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
    }

    /** The full-screen ad on screen, or null. */
    static Dialog showing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    /** The user closes the full-screen ad with its button. */
    static void close(Dialog ad) {
        // The ad's layout is expected to be a LinearLayout as the first content child, with the
        // close button as its second child.
        LinearLayout layout = (LinearLayout) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) layout.getChildAt(1)).performClick();
        idle();
    }

    static Object nativeArg(String name) throws InterruptedException {
        // Native calls can come from other threads. So this waits up to 5 seconds for the first
        // recorded call of that name and then returns its first argument.
        assertTrue(Idle.until(() -> NativeGame.last(name) != null, 5000));
        return NativeGame.last(name).args[0];
    }

    @Test
    public void bannerShowsOnTopAndHides() {
        AppActivity game = Game.start();
        // With position argument 2, the banner is expected at the top.
        GameAdsHelper.showBannerStatic(2);
        idle();
        TextView banner = banner(game);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        GameAdsHelper.hideBannerStatic();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsOncePerInterval() throws Exception {
        // The stored online config sets chapin_time to "1". The test then expects a repeat
        // interstitial to be refused at once and to show again after 1.1 seconds.
        RuntimeEnvironment.getApplication().getSharedPreferences(DBTOnlineConfigAgent.ONLINE_SP_KEY_NAME, 0).edit()
                .putString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, "{\"chapin_time\":\"1\"}").commit();
        Game.start();
        GameAdsHelper.showInterstitialStatic("level_end");
        idle();
        Dialog ad = showing();
        assertNotNull(ad);
        close(ad);
        assertFalse(ad.isShowing());
        // After closing, the interstitial is ready again, so only the interval can block the next
        // one.
        assertTrue(sdk.isInterstitialReady("level_end"));

        GameAdsHelper.showInterstitialStatic("level_end");
        idle();
        assertNull(showing());
        Thread.sleep(1100);
        GameAdsHelper.showInterstitialStatic("level_end");
        idle();
        assertNotNull(showing());
    }

    @Test
    public void theVideoButtonHearsTheFirstLoad() throws Exception {
        Game.start();
        // Once the first video loads, the game is told status 2.
        assertEquals(2, nativeArg("nativeSetVideoButtonStatus"));
    }

    @Test
    public void videoRewardsWhenWatchedToTheEnd() throws Exception {
        UserGameHelper.afterVideo(6);
        UserGameHelper.afterVideoFailed(6);
        Game.start();
        assertTrue(GameAdsHelper.isShowVideoStatic());
        assertTrue(GameAdsHelper.isVideoReadyStatic());
        GameAdsHelper.showVideoStatic(7);
        idle();
        // While a video plays, the status sent is 1.
        assertEquals(1, nativeArg("nativeSetVideoButtonStatus"));
        // Advancing the looper clock by the video's length counts as watching to the end, so
        // closing rewards with the id that was given, 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DAUAdzManager.VIDEO_MILLIS));
        close(showing());
        assertEquals(7, nativeArg("nativeAfterVideo"));
        assertTrue(Idle.until(() -> Integer.valueOf(2).equals(NativeGame.last("nativeSetVideoButtonStatus").args[0]), 5000));

        GameAdsHelper.showVideoStatic(8);
        idle();
        // Closing without advancing the clock counts as quitting early, so the game hears
        // nativeAfterVideoFailed with 8.
        close(showing());
        assertEquals(8, nativeArg("nativeAfterVideoFailed"));

        assertTrue(AdsManagerTemplateBase.playVideoStatic(false, "bonus"));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DAUAdzManager.VIDEO_MILLIS));
        // The record is cleared so that the checks below see only calls made by this close.
        NativeGame.clear();
        close(showing());
        assertTrue(Idle.until(() -> NativeGame.last("nativeSetVideoButtonStatus") != null, 5000));
        // A video started through playVideoStatic updates the button but does not send
        // nativeAfterVideo to the game.
        assertNull(NativeGame.last("nativeAfterVideo"));

        AdsManagerTemplateBase.trackVideoStatic(1);
        AdsManagerTemplateBase.trackVideoStatic(2);
        // The two track calls are expected to count as one video request and one back.
        assertEquals(1, sdk.getVideoRequests());
        assertEquals(1, sdk.getVideoBacks());
    }
}
