/*
 * Checks the launch screen WelcomeGameAct and the game screens. On the first launch the splash is
 * skipped and the game activity is started; on later launches a splash fills the layout until its
 * time runs out. The key_first_load preference stored through UserApp tells the two cases apart.
 * The game-screen tests cover the ads overlay view, the volume keys, the home-key broadcast and
 * both buttons of the quit dialog. DeclinedGame, whose initMainAct returns false, checks that such
 * a screen can still be created and destroyed.
 */
package com.weltaria.game;

import com.weltaria.AppRun;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dbt.adsjh.sdk.DAUAdzManager;
import com.weltaria.Game;
import com.weltaria.Idle;
import com.weltaria.common.UserApp;
import com.weltaria.game.feed.Cocos2dxAdsView;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;
import com.weltaria.number.AppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameScreenTest extends AppRun {
    final Application app = RuntimeEnvironment.getApplication();

    static WelcomeGameAct launch(Intent intent) {
        return Robolectric.buildActivity(WelcomeGameAct.class, intent).setup().get();
    }

    /**
     * Returns the package's launcher intent, so the welcome screen receives the same intent as a
     * tap on the home-screen icon.
     */
    Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstLaunchSkipsTheSplashAndOpensTheGame() throws Exception {
        WelcomeGameAct welcome = launch(launcher());
        // Back is consumed on the first launch; the welcome screen then finishes, having started
        // an intent that resolves to AppActivity.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(Idle.until(welcome::isFinishing, 5000));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);

        // While the game is running, both interstitial and video ads report ready, and a new
        // welcome screen finishes during its own setup.
        AppActivity game = Game.start();
        assertTrue(DAUAdzManager.getInstance().isInterstitialReady(""));
        assertTrue(DAUAdzManager.getInstance().isVideoReady());
        assertTrue(launch(launcher()).isFinishing());
    }

    @Test
    public void laterLaunchesShowTheSplashUntilItCloses() throws Exception {
        // Marking the first load as done makes the welcome screen show the splash instead of
        // leaving at once.
        UserApp.curApp().setSharePrefParamValue("key_first_load", "1");
        // For this dbtopen deep link, getGlobeIntent returns the value of its msg parameter,
        // gift42.
        WelcomeGameAct welcome = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dbtopen://number?msg=gift42&x=1")));
        assertEquals("gift42", GameActHelper.getGlobeIntent());
        ViewGroup splash = welcome.findViewById(com.weltaria.game.R.id.alimama_layout_iv);
        assertTrue(Idle.until(() -> splash.getChildCount() > 0, 5000));
        assertFalse(welcome.isFinishing());
        // Advancing the main looper by SPLASH_MILLIS lets the splash run out, after which the
        // welcome screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DAUAdzManager.SPLASH_MILLIS));
        assertTrue(Idle.until(welcome::isFinishing, 5000));
    }

    /**
     * A game screen whose initMainAct returns false; the test only requires that setup and destroy
     * complete without throwing.
     */
    public static class DeclinedGame extends MainGameAct {
        @Override
        protected boolean initMainAct() {
            return false;
        }
    }

    @Test
    public void aGameScreenThatSkipsItsSetUpStillCloses() {
        Robolectric.buildActivity(DeclinedGame.class).setup().destroy();
    }

    @Test
    public void gameScreenTakesKeysHomeAndExit() throws Exception {
        AppActivity game = Game.start();
        FrameLayout content = game.findViewById(android.R.id.content);
        // The ads view is added through the main looper, so the looper is idled before the last
        // child of the content frame is checked.
        int tag = Cocos2dxAdsViewHelper.createAdsWidget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof Cocos2dxAdsView);

        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 5, volume-down is consumed by the game screen and lowers the music
        // stream to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A home-key broadcast followed by pause and resume leads to a dialog showing once the
        // looper has run.
        game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        game.onPause();
        game.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // In the quit dialog the negative button only dismisses it, while the positive button
        // finishes the game screen.
        game.showExitGame();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.quit_hint), shadowOf(quit).getMessage());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
        assertFalse(game.isFinishing());
        game.showExitGame();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }
}
