/*
 * Tests the welcome screen that the app's launch intent opens. The normal path is checked first:
 * the channel logo and filing text show, phone-state permission is requested, and the back key is
 * swallowed. The screen then finishes on its own and starts the main screen; on a first start it
 * also records the version. NeverReadyAct skips the start work and lowers the wait limit, so that
 * path ends with the load-error toast and no main screen.
 */
package com.weltaria.common.act;

import com.weltaria.AppRun;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.Idle;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.helpers.permission.PermissionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActTest extends AppRun {

    /**
     * The activity is built with the package's launch intent, so it starts as it would from the
     * launcher.
     */
    static WelcomeAct launch(Class<? extends WelcomeAct> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    @Test
    public void welcomeShowsFilingAndLogoThenOpensTheMainScreen() throws Exception {
        WelcomeAct act = launch(WelcomeAct.class);
        Application app = RuntimeEnvironment.getApplication();

        ImageView logo = act.findViewById(R.id.img_channel);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
        // The filing text must start with the beian string resource and contain the fixed block of
        // labelled lines checked next.
        String text = ((TextView) act.findViewById(R.id.tx_beian)).getText().toString();
        assertTrue(text.startsWith(act.getString(R.string.beian)));
        assertTrue(text.contains("\n著作权人：Weltaria\n出版服务单位：待定\n审批文号：待定\n出版物号：待定\n"));

        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(PermissionHelper.REQUEST_CODE, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));

        // The back key is consumed and must not finish the welcome screen.
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(act.isFinishing());

        // Idle.until must see the screen finish within the given 5000. The one activity it started
        // carries the main action, which resolves to AppActivity.
        assertTrue(Idle.until(act::isFinishing, 5000));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.weltaria.number.MAIN", main.getAction());
        assertEquals("com.weltaria.number.AppActivity",
                app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        // the first start of a version takes the guide path, which records the version
        assertFalse(UserApp.isFirstStartVer(app));
    }

    public static class NeverReadyAct extends WelcomeAct {
        @Override
        protected void initControls() {
            super.initControls();
            // Lowering the helper's maximum show time to 3 lets the unready path run out within
            // the test's wait.
            theHelper.setShowMaxTime(3);
        }

        @Override
        public void initAppTask() {
        }
    }

    @Test
    public void initNeverReadyEndsWithTheLoadError() throws Exception {
        WelcomeAct act = launch(NeverReadyAct.class);
        assertTrue(Idle.until(act::isFinishing, 5000));
        assertEquals(act.getString(R.string.load_data_error), ShadowToast.getTextOfLatestToast());
        Intent started;
        // Every started activity is drained, and none of them may carry the main action.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse("com.weltaria.number.MAIN".equals(started.getAction()));
        }
    }
}
