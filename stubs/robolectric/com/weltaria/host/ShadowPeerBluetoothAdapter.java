package com.weltaria.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's Bluetooth adapter as Robolectric has it, with a way for another device to reach
 * this one: a peer connects to the server socket that listens last.
 */
@Implements(BluetoothAdapter.class)
public class ShadowPeerBluetoothAdapter extends ShadowBluetoothAdapter {
    private static final List<BluetoothServerSocket> listening = new ArrayList<>();

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
        synchronized (listening) {
            listening.add(server);
        }
        return server;
    }

    /**
     * The peer connects to the latest listening server socket; answers this device's side of the
     * connection (feed it what the peer sends, read from it what this device sends), or null when
     * nothing listens yet.
     */
    public static BluetoothSocket connectPeer(BluetoothDevice peer) {
        synchronized (listening) {
            return listening.isEmpty() ? null : shadowOf(listening.get(listening.size() - 1)).deviceConnected(peer);
        }
    }

    static void forgetServers() {
        synchronized (listening) {
            listening.clear();
        }
    }
}
