/*
 * Drives the BluetoothLibrary singleton through its static entry points and onActivityResult, then
 * reads what it reported to the game from the NativeGame call recorder. setUp grants the Bluetooth
 * permissions, builds a plain Activity, clears the recorder and calls init with that activity.
 * Each test therefore starts with no recorded calls and with an activity that catches the enable
 * and discoverable requests. Background work is awaited with Idle.until, which polls a condition
 * for up to 5000 ms. The server test runs enable, discoverable, accept a peer, exchange
 * length-prefixed packets, disconnect; the client test runs scan, list, connect.
 */
package com.weltaria.game;

import com.weltaria.AppRun;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.weltaria.Idle;
import com.weltaria.host.NativeGame;
import com.weltaria.host.ShadowPeerBluetoothAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BluetoothLibraryTest extends AppRun {
    Activity act;
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Clearing before init means called() and arg() only see calls made during the current
        // test.
        NativeGame.clear();
        BluetoothLibrary.getInstance().init(act);
    }

    /**
     * Builds a shadow device with the given address, display name and bond state; the scan test
     * depends on the bond state to separate newly found devices from paired ones.
     */
    static BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * True once the native method with this name has been recorded at least once since setUp.
     */
    static boolean called(String name) {
        return NativeGame.last(name) != null;
    }

    /**
     * Returns argument i of the latest recorded call; if the method was never recorded this throws
     * NullPointerException, so callers wait with called() first or expect a call that has already
     * happened.
     */
    static Object arg(String name, int i) {
        return NativeGame.last(name).args[i];
    }

    @Test
    public void serverAcceptsAClientAndPackagesGoBothWays() throws Exception {
        // With the adapter off, creating a server first asks the user to enable Bluetooth; the
        // game is told 1 when enabling is approved and 3 once the discoverable request comes back.
        shadowOf(adapter).setEnabled(false);
        BluetoothLibrary.createBluetoothConnectStatic();
        ShadowActivity.IntentForResult enable = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The request code is taken from the captured request, so the test does not depend on the
        // constant's value.
        BluetoothLibrary.getInstance().onActivityResult(enable.requestCode, Activity.RESULT_OK, null);
        assertEquals(1, arg("nativeOnCreateServerComplate", 0));
        ShadowActivity.IntentForResult visible = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, visible.intent.getAction());
        // The discoverable request asks for 120 seconds; on acceptance the platform returns that
        // duration as the result code, which is why 120 is passed back below.
        assertEquals(120, visible.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        shadowOf(adapter).setEnabled(true);
        BluetoothLibrary.getInstance().onActivityResult(visible.requestCode, 120, null);
        assertEquals(3, arg("nativeOnCreateServerComplate", 0));

        BluetoothDevice peer = device("00:11:22:33:44:55", "Peer", BluetoothDevice.BOND_BONDED);
        BluetoothSocket[] client = new BluetoothSocket[1];
        // connectPeer is retried until it returns a socket, and the one-element array holds the
        // result because a lambda can only write into an effectively final holder.
        assertTrue(Idle.until(() -> (client[0] = ShadowPeerBluetoothAdapter.connectPeer(peer)) != null, 5000));
        assertTrue(Idle.until(() -> called("nativeOnConnectNewClient"), 5000));
        assertEquals("Peer", arg("nativeOnConnectNewClient", 0));

        // Bytes fed into the client socket's input arrive at the library as a 4-byte big-endian
        // length from writeInt, followed by that many payload bytes.
        DataOutputStream toUs = new DataOutputStream(shadowOf(client[0]).getInputStreamFeeder());
        toUs.writeInt(3);
        toUs.write(new byte[]{7, 8, 9});
        toUs.flush();
        assertTrue(Idle.until(() -> called("nativeOnReceiveMsgComplate"), 5000));
        // The whole packet, length prefix included, is passed to the game: 0,0,0,3 and then 7,8,9.
        assertArrayEquals(new byte[]{0, 0, 0, 3, 7, 8, 9}, (byte[]) arg("nativeOnReceiveMsgComplate", 0));
        // getMessageStatic(n) only returns bytes when n of them remain: asking for 4 of the 3
        // available yields an empty array and consumes nothing, so 2 then 1 return 7,8 and then 9.
        assertArrayEquals(new byte[0], BluetoothLibrary.getMessageStatic(4));
        assertArrayEquals(new byte[]{7, 8}, BluetoothLibrary.getMessageStatic(2));
        assertArrayEquals(new byte[]{9}, BluetoothLibrary.getMessageStatic(1));

        // Outgoing messages use the same framing: the two bytes of "hi" leave as 0,0,0,2 then
        // 'h','i', six bytes in total.
        assertTrue(BluetoothLibrary.sendMessageStatic("hi".getBytes()));
        InputStream fromUs = shadowOf(client[0]).getOutputStreamSink();
        byte[] sent = new byte[6];
        assertEquals(6, fromUs.read(sent));
        assertArrayEquals(new byte[]{0, 0, 0, 2, 'h', 'i'}, sent);

        // After disconnect the game gets nativeOnDisConnect, and later sends return false.
        BluetoothLibrary.disconnectStatic();
        assertTrue(Idle.until(() -> called("nativeOnDisConnect"), 5000));
        assertTrue(!BluetoothLibrary.sendMessageStatic("late".getBytes()));
    }

    @Test
    public void refusedBluetoothOrVisibilityIsReported() {
        shadowOf(adapter).setEnabled(false);
        BluetoothLibrary.createBluetoothConnectStatic();
        // A cancelled enable reports 0 and a cancelled discoverable request reports 2, the refused
        // counterparts of the 1 and 3 on the approved path.
        BluetoothLibrary.getInstance().onActivityResult(BluetoothLibrary.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(0, arg("nativeOnCreateServerComplate", 0));
        BluetoothLibrary.getInstance().onActivityResult(BluetoothLibrary.REQUEST_CODE_VISIBLE, Activity.RESULT_CANCELED, null);
        assertEquals(2, arg("nativeOnCreateServerComplate", 0));

        // After a scan request, the same REQUEST_CODE answer goes to nativeOnOpenBluetoothComplate
        // instead, with 0 for cancel and 1 for OK, so the callback depends on which operation
        // asked last.
        BluetoothLibrary.scanDevicesStatic();
        BluetoothLibrary.getInstance().onActivityResult(BluetoothLibrary.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(0, arg("nativeOnOpenBluetoothComplate", 0));
        BluetoothLibrary.getInstance().onActivityResult(BluetoothLibrary.REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(1, arg("nativeOnOpenBluetoothComplate", 0));
    }

    @Test
    public void clientFindsListsAndConnects() throws Exception {
        shadowOf(adapter).setEnabled(true);
        adapter.setName("My phone");
        assertEquals("My phone", BluetoothLibrary.getBluetoothNameStatic());

        BluetoothLibrary.scanDevicesStatic();
        // Discovery starts in the background, so the broadcasts are only sent once the adapter
        // reports it is discovering.
        assertTrue(Idle.until(adapter::isDiscovering, 5000));
        BluetoothDevice found = device("00:11:22:33:44:66", "Host", BluetoothDevice.BOND_NONE);
        BluetoothDevice paired = device("00:11:22:33:44:77", "Paired", BluetoothDevice.BOND_BONDED);
        // The bonded device is broadcast first, yet only the unbonded one is reported and it gets
        // id 0, so ids count the reported devices, not every device found.
        act.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, paired));
        act.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        act.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertTrue(Idle.until(() -> called("nativeOnScanDeviceEnd"), 5000));
        assertEquals(1, NativeGame.calls().stream().filter(c -> c.name.equals("nativeOnScanDevice")).count());
        assertEquals("{id:0,name:Host}", arg("nativeOnScanDevice", 0));

        // Connecting to id 0, the unbonded Host that nothing answers for, reports 0 with an empty
        // name.
        BluetoothLibrary.connectBluetoothStatic(0);
        assertTrue(Idle.until(() -> called("nativeOnConnectionServerComplate"), 5000));
        assertEquals(Arrays.asList(0, ""), Arrays.asList(NativeGame.last("nativeOnConnectionServerComplate").args));

        // Once Paired is in the bonded set, the listing gives it id 0, and connecting to id 0 now
        // reports 1 with the name Paired.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        assertEquals("{id:0,name:Paired}", BluetoothLibrary.getConnectionDevicesStatic());
        BluetoothLibrary.connectBluetoothStatic(0);
        assertTrue(Idle.until(() -> Integer.valueOf(1).equals(arg("nativeOnConnectionServerComplate", 0)), 5000));
        assertEquals(Arrays.asList(1, "Paired"), Arrays.asList(NativeGame.last("nativeOnConnectionServerComplate").args));
        BluetoothLibrary.getInstance().onDestroy();
    }
}
