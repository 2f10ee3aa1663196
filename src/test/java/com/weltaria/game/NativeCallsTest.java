package com.weltaria.game;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.Manifest;
import android.os.Looper;

import com.weltaria.AppRun;
import com.weltaria.Game;
import com.weltaria.host.NativeGame;
import com.weltaria.number.AppActivity;
import com.wedobest.update.UpdateManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NativeCallsTest extends AppRun {

    static Object[] args(String name) {
        return NativeGame.last(name).args;
    }

    @Test
    public void updateChecksAndItsDialog() {
        AppActivity game = Game.start();
        int checks = UpdateManager.getInstance(game).getCheckCount();
        MainGameAct.initGame();
        assertEquals(checks + 1, UpdateManager.getInstance(game).getCheckCount());
        GameActHelper.showUpdateDalogStatic();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void goldPaymentsAndSocketReachTheGame() {
        Game.start();
        assertEquals(5, UserGameHelper.changeUserGold(5));
        assertEquals(2, UserGameHelper.changeUserGold(-3));
        assertEquals(2, UserGameHelper.getTotalUserGold());
        UserGameHelper.trackPayResultToServer("order1", "paid", "", "sdk1", 1765500000L, "receipt");
        assertEquals(Arrays.asList("order1", "paid", "", "sdk1", 1765500000L, "receipt"),
                Arrays.asList(args("nativeTrackPayResultToServer")));
        UserGameHelper.getSubscriptionResultCallBack("vip", 1);
        assertEquals(Arrays.asList("vip", 1), Arrays.asList(args("nativeGetSubscriptionResultCallBack")));
        UserGameHelper.gameSocket("hello", "localhost", (short) 40000);
        assertEquals(Arrays.asList("hello", "localhost", -25536), Arrays.asList(args("nativeGameSocket")));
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
        shadowOf(game).receiveResult(enable.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, args("nativeOnCreateServerComplate")[0]);
    }
}
