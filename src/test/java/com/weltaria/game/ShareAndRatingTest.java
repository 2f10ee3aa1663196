/*
 * Drives the game's share and rating paths from a started AppActivity and checks what each one
 * hands back: the native calls the game records, the intents it starts and the rating dialog. The
 * main looper is drained after each step so that posted work and dialogs exist before the checks.
 * The rating test relies on the order of calls on one helper and on preference values written
 * around init.
 */
package com.weltaria.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weltaria.AppRun;
import com.weltaria.Game;
import com.weltaria.Idle;
import com.weltaria.common.UserApp;
import com.weltaria.host.NativeGame;
import com.weltaria.number.AppActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareAndRatingTest extends AppRun {

    /**
     * Runs every task queued on the main looper, so posted UI work and callbacks finish before the
     * next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless a call of this name is recorded within the 5000 wait, then returns that call's
     * first argument, or null when it had none.
     */
    static Object nativeArg(String name) throws InterruptedException {
        assertTrue(Idle.until(() -> NativeGame.last(name) != null, 5000));
        Object[] args = NativeGame.last(name).args;
        return args.length > 0 ? args[0] : null;
    }

    @Test
    public void shareThroughShareSdkAndTheSystem() throws Exception {
        AppActivity game = Game.start();
        GameActHelper.shareApp("Play Number with me");
        idle();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the chooser's first entry; this share reports 1 to nativeAfterShareApp, while the
        // system share below reports 0.
        shadowOf(choose).clickOnItem(0);
        idle();
        assertEquals(1, nativeArg("nativeAfterShareApp"));

        // Drops the records so far, so the 0 checked below comes from the system share and not
        // from the earlier call with 1.
        NativeGame.clear();
        GameActHelper.shareAppBySys("Number", "Play with me", "https://number.example");
        Intent text = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me https://number.example", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, nativeArg("nativeAfterShareApp"));

        File shot = new File(game.getFilesDir(), "capture_777.png");
        // Creates an empty file at the path so the image share has a real file to hand out through
        // the provider Uri.
        new FileOutputStream(shot).close();
        GameActHelper.shareImageBySys("Number", "My score", "https://number.example", shot.getPath());
        Intent image = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.weltaria.number.ComFileProvider", stream.getAuthority());
    }

    @Test
    public void ratingFeedbackAndStore() throws Exception {
        AppActivity game = Game.start();
        MainGameAct.showCommentForResult(game);
        assertEquals("market://details?id=com.weltaria.number", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(Idle.until(() -> NativeGame.last("nativeAfterComment") != null, 5000));

        GameActHelper.gotoAppStore("com.weltaria.other");
        assertEquals("market://details?id=com.weltaria.other", shadowOf(game).getNextStartedActivity().getDataString());

        MainGameAct.showFeedback(game);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void ratingPromptEveryThirdCallOnceADayAtMostThreeCountedShows() throws Exception {
        AppActivity game = Game.start();
        GameActHelper helper = new GameActHelper();
        helper.init(game);
        // On one helper, only the third call shows the prompt.
        assertFalse(helper.checkShowComment(3, 3));
        assertFalse(helper.checkShowComment(3, 3));
        assertTrue(helper.checkShowComment(3, 3));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt's content holds one LinearLayout: its first child has a background, and
        // clicking its third child closes the prompt and leads to nativeAfterComment.
        LinearLayout layout = (LinearLayout) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(layout.getChildAt(0).getBackground());
        layout.getChildAt(2).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(Idle.until(() -> NativeGame.last("nativeAfterComment") != null, 5000));

        // Right after a shown prompt, further calls return false.
        for (int i = 0; i < 3; i++) {
            assertFalse(helper.checkShowComment(3, 3));
        }

        // done_comment and reputation_times are set before the capped helper's init and
        // reputation_time after it; with these values no call shows the prompt.
        UserApp.setSharePrefParamValue(game, "done_comment", "1");
        UserApp.setSharePrefParamValue(game, "reputation_times", "3");
        GameActHelper capped = new GameActHelper();
        capped.init(game);
        UserApp.setSharePrefParamValue(game, "reputation_time", "0");
        for (int i = 0; i < 3; i++) {
            assertFalse(capped.checkShowComment(3, 3));
        }
    }
}
