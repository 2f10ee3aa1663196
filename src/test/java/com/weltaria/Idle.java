package com.weltaria;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, as a device does, until a condition holds: work that other threads post
 * to it (timers, network replies) only arrives while it runs.
 */
public class Idle {

    public static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // Returns false on timeout and leaves the assertion to the caller. The condition is
            // checked again before every wait.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The sleep gives other threads time to post their work before the looper runs it.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** Runs the main looper until an alert dialog with this message shows. */
    public static boolean untilDialog(String message) throws InterruptedException {
        return until(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest dialog counts, and it must still be showing with exactly this
            // message.
            return dialog != null && dialog.isShowing() && message.contentEquals(shadowOf(dialog).getMessage());
        }, 5000);
    }
}
