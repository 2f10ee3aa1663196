/*
 * Checks calls between the Java side and the native game. Update checks queued on the GL thread
 * show a dialog that depends on the version the update server reports. The gold, payment,
 * subscription, socket and keyboard helpers forward their arguments to recorded native methods. A
 * Bluetooth enable result delivered to the game activity reaches BluetoothLibrary.
 */
package com.weltaria.game;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.Manifest;
import android.os.Looper;

import com.weltaria.AppRun;
import com.weltaria.Game;
import com.weltaria.Idle;
import com.weltaria.host.NativeGame;
import com.weltaria.host.StandInServer;
import com.weltaria.number.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NativeCallsTest extends AppRun {

    static Object[] args(String name) {
        return NativeGame.last(name).args;
    }

    @Test
    public void updateChecksFromTheGlThreadAskTheUpdateServer() throws Exception {
        StandInServer server = StandInServer.get();
        AppActivity game = Game.start();
        // The check runs on the GL thread through queueEvent; with no newer version registered,
        // the dialog names the current version 1.0.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(GameActHelper::showUpdateDalogStatic);
        assertTrue(Idle.untilDialog("已是最新版本 1.0"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // After version code 2 named 1.1 is registered for the package, initGame on the GL thread
        // shows the new-version dialog; forget in finally removes the entry so other tests see no
        // update.
        server.latestVersion(game.getPackageName(), 2, "1.1");
        try {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(MainGameAct::initGame);
            assertTrue(Idle.untilDialog("发现新版本 1.1"));
        } finally {
            server.forget(game.getPackageName());
        }
    }

    @Test
    public void goldPaymentsAndSocketReachTheGame() {
        Game.start();
        // changeUserGold adds the change and returns the new total: starting at 0, +5 gives 5 and
        // -3 gives 2, which getTotalUserGold then reports.
        assertEquals(5, UserGameHelper.changeUserGold(5));
        assertEquals(2, UserGameHelper.changeUserGold(-3));
        assertEquals(2, UserGameHelper.getTotalUserGold());
        // The payment arguments reach the native method unchanged and in the same order.
        UserGameHelper.trackPayResultToServer("order1", "paid", "", "sdk1", 1765500000L, "receipt");
        assertEquals(Arrays.asList("order1", "paid", "", "sdk1", 1765500000L, "receipt"),
                Arrays.asList(args("nativeTrackPayResultToServer")));
        UserGameHelper.getSubscriptionResultCallBack("vip", 1);
        assertEquals(Arrays.asList("vip", 1), Arrays.asList(args("nativeGetSubscriptionResultCallBack")));
        // (short) 40000 is stored as -25536, yet the recorded port is the Integer 40000, so the
        // helper widens the short as an unsigned value in 0..65535.
        UserGameHelper.gameSocket("hello", "localhost", (short) 40000);
        assertEquals(Arrays.asList("hello", "localhost", 40000), Arrays.asList(args("nativeGameSocket")));
        UserGameHelper.backKeyBoard();
        assertTrue(NativeGame.last("nativeBackKeyBoard") != null);
        assertTrue(InstallVersion.getInstance().isInstallVersion());
    }

    @Test
    public void bluetoothAnswersReachTheGameThroughItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppActivity game = Game.start();
        BluetoothLibrary.createBluetoothConnectStatic();
        ShadowActivity.IntentForResult enable = shadowOf(game).getNextStartedActivityForResult();
        // receiveResult goes through the game activity's onActivityResult, so the 1 recorded here
        // shows the activity passes the result on to BluetoothLibrary.
        shadowOf(game).receiveResult(enable.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, args("nativeOnCreateServerComplate")[0]);
    }
}
