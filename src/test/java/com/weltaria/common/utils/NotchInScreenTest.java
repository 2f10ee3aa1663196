/*
 * Checks how NotchInScreen, built from a Context, reports a screen cutout: with no vendor marker
 * it reports no notch and a top height of 0, and each vendor marker turns on notch handling with
 * the sizes it measures. Each constructor call reads the environment as it is at that moment.
 */
package com.weltaria.common.utils;

import com.weltaria.AppRun;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotchInScreenTest extends AppRun {
    Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aPlainScreenHasNoNotch() {
        NotchInScreen notch = new NotchInScreen(ctx);
        assertFalse(notch.hasNotchInScreen);
        assertEquals(0, notch.top_height);
    }

    @Test
    public void oppoAndXiaomiNotchesAreMeasured() {
        // With this property set, the notch top height equals the platform's status_bar_height
        // dimension rather than a fixed size, and no game padding is asked for.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        NotchInScreen xiaomi = new NotchInScreen(ctx);
        assertTrue(xiaomi.hasNotchInScreen);
        assertFalse(xiaomi.needSetGamePadding);
        int statusBar = ctx.getResources().getDimensionPixelSize(
                ctx.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBar, xiaomi.top_height);

        // The Xiaomi property is still set here, yet the test expects game padding and the fixed
        // 324 by 80 size, so this feature decides the result when both markers are present.
        shadowOf(ctx.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        NotchInScreen oppo = new NotchInScreen(ctx);
        assertTrue(oppo.needSetGamePadding);
        assertEquals(324, oppo.top_width);
        assertEquals(80, oppo.top_height);
    }
}
