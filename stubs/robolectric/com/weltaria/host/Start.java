package com.weltaria.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, which stands in for the Android device here: the manifest's
 * Application, then its launcher activity, then each screen that a screen opens, while the main
 * looper runs as a device's would. Prints each screen as it comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The run ends when no screen has come up for this long. */
    static final long QUIET_MILLIS = 5000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("app: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        StandInServer.get().params(app.getPackageName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show(intent);
        long end = System.currentTimeMillis() + QUIET_MILLIS;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity shown = show(next);
                screen = (shown != null) ? shown : screen;
                end = System.currentTimeMillis() + QUIET_MILLIS;
            }
        }
        System.out.println("last screen: " + screen.getClass().getName()
                + (screen.isFinishing() ? " (finishing)" : ""));
        for (NativeGame.Call call : NativeGame.calls()) {
            System.out.println("native game: " + call);
        }
        System.out.println("online config from the ops server: " + app.getSharedPreferences(
                DBTOnlineConfigAgent.ONLINE_SP_KEY_NAME, 0).getString(DBTOnlineConfigAgent.ONLINE_SP_KEY_JSON, "(none)"));
    }

    /**
     * Starts the app's activity that the intent names, or that the manifest resolves it to; an
     * intent for another app or the system is only printed.
     */
    static Activity show(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("system: " + intent);
                return null;
            }
            name = info.activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity act = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("screen: " + name);
        printTexts(act.getWindow().getDecorView(), "  ");
        return act;
    }

    static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
