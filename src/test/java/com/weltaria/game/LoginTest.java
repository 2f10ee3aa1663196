/*
 * Checks the login flow the game starts through GameActHelper: guest login, the chooser dialog
 * with its agreement checkbox, policy link and close button, switching accounts, and the failure
 * codes DBTLoginHandler reports. Results reach the game as nativeLoginCallback(status, payload):
 * status 1 with a JSON user object on success, and status 0 with the cancel text when the chooser
 * is closed. setUp starts the game and sets ANDROID_ID to a1b2, which the QQ user id QQ-a1b2
 * contains.
 */
package com.weltaria.game;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltaria.AppRun;
import com.weltaria.Game;
import com.weltaria.Idle;
import com.weltaria.ad.AdsConstant;
import com.weltaria.common.UserApp;
import com.weltaria.common.login.DBTLoginHandler;
import com.weltaria.common.login.UserInfo;
import com.weltaria.host.NativeGame;
import com.weltaria.number.AppActivity;
import com.wedobest.common.act.ShowWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppRun {
    AppActivity game;

    @Before
    public void setUp() {
        game = Game.start();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
    }

    /**
     * Runs every task due on the main looper, which dialog clicks and shown dialogs depend on.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 5000 ms for a login result, requires status 1, and parses the second argument as
     * the user JSON.
     */
    static JSONObject loggedIn() throws Exception {
        assertTrue(Idle.until(() -> NativeGame.last("nativeLoginCallback") != null, 5000));
        Object[] args = NativeGame.last("nativeLoginCallback").args;
        assertEquals(1, args[0]);
        return new JSONObject((String) args[1]);
    }

    /**
     * inOrOut 1 opens the chooser with the sign-in title and 0 with the switch-account title; the
     * dialog is taken as the latest shown once the looper has run.
     */
    static Dialog chooser(int inOrOut) {
        GameActHelper.loginComStatic(inOrOut);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gameStartLogsTheGuestIn() throws Exception {
        GameActHelper.loginStatic();
        JSONObject user = loggedIn();
        // A guest login reports type TOURIST with the same device id that
        // UserApp.getDeviceId(false) returns.
        assertEquals("TOURIST", user.getString("type"));
        assertEquals(UserApp.getDeviceId(false), user.getString("userId"));
    }

    @Test
    public void chooserSignsInWithQq() throws Exception {
        Dialog dialog = chooser(1);
        assertEquals(game.getString(R.string.com_login_in),
                ((TextView) dialog.findViewById(R.id.dbtlogin_type_tv)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtlogin_wx_ll).getVisibility());
        // Clicking the QQ row signs in and closes the chooser.
        dialog.findViewById(R.id.dbtlogin_qq_ll).performClick();
        idle();
        JSONObject user = loggedIn();
        assertEquals("QQ", user.getString("type"));
        assertEquals("QQ-a1b2", user.getString("userId"));
        assertEquals("QQ user", user.getString("nickName"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void agreementIsNeededAndOpensItsPage() throws Exception {
        Dialog dialog = chooser(1);
        ((CheckBox) dialog.findViewById(R.id.dbtlogin_checkbox_iv)).setChecked(false);
        dialog.findViewById(R.id.dbtlogin_youke_iv).performClick();
        idle();
        assertEquals(game.getString(R.string.com_login_agree), ShadowToast.getTextOfLatestToast());
        assertNull(NativeGame.last("nativeLoginCallback"));

        // The user-agreement link opens ShowWebView with the URL from GameActHelper.getPolicyUrl.
        dialog.findViewById(R.id.dbtlogin_yhxy_tv).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(ShowWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(GameActHelper.getPolicyUrl(game), page.getStringExtra(ShowWebView.EXTRA_URL));

        // Closing the chooser reports status 0 with the cancel text.
        dialog.findViewById(R.id.dbt_close_iv).performClick();
        assertTrue(Idle.until(() -> NativeGame.last("nativeLoginCallback") != null, 5000));
        assertEquals(0, NativeGame.last("nativeLoginCallback").args[0]);
        assertEquals(game.getString(R.string.com_login_cancel), NativeGame.last("nativeLoginCallback").args[1]);
    }

    @Test
    public void switchingAccountsSignsThePlatformsOutAndHidesTheGuest() throws Exception {
        // QQ is authorised first so the test can see that opening the switch-account chooser signs
        // it out.
        ShareSDK.getPlatform(QQ.NAME).showUser(null);
        idle();
        assertTrue(ShareSDK.getPlatform(QQ.NAME).isAuthValid());
        // showComLoginType is static and shared by every test, so it is put back to 123 in
        // finally. With 2 the guest row turns INVISIBLE, keeping its space, while the QQ row turns
        // GONE.
        AdsConstant.showComLoginType = 2;
        try {
            Dialog dialog = chooser(0);
            assertEquals(game.getString(R.string.com_login_chang),
                    ((TextView) dialog.findViewById(R.id.dbtlogin_type_tv)).getText().toString());
            assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dbtlogin_youke_ll).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.dbtlogin_qq_ll).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtlogin_wx_ll).getVisibility());
            assertFalse(ShareSDK.getPlatform(QQ.NAME).isAuthValid());
        } finally {
            AdsConstant.showComLoginType = 123;
        }
    }

    @Test
    public void signInErrorsAndCancelsAreReported() {
        String[] failed = new String[1];
        // Failures go to onFailed after the main looper runs: onError reports code "2" and
        // onCancel reports "3".
        DBTLoginHandler handler = new DBTLoginHandler(UserInfo.UserType.WECHAT, new DBTLoginHandler.LoginCallback() {
            @Override
            public void onSuccess(UserInfo user) {
            }

            @Override
            public void onFailed(String code, String desc) {
                failed[0] = code;
            }
        });
        handler.onError(ShareSDK.getPlatform("Wechat"), 8, new RuntimeException());
        idle();
        assertEquals("2", failed[0]);
        handler.onCancel(ShareSDK.getPlatform("Wechat"), 8);
        idle();
        assertEquals("3", failed[0]);
    }
}
