/*
 * Runs the connection on background threads and reports to the game through the handler. Both
 * startServerThread and doBoundAndConnectDevice lead to connected, which opens the output stream
 * and starts a reader that posts each framed package. The game passes those packages to
 * decodePackage, which appends the payloads to a shared buffer; getMessage hands that buffer out
 * in pieces of a chosen length. Every socket and reader is recorded in open so that stopThread can
 * end them all, and destroy also unregisters the broadcast receiver registered on demand.
 */
package com.weltaria.common.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Two-player Bluetooth: one device serves (accepts one client), the other finds it and connects.
 * Messages go as packages of a 4-byte big-endian length and the bytes. Everything that happens is
 * posted to the handler: 5 a package received (the package), 101 go on with the server or the
 * search, 102 disconnected, 110 search ended, 111 a device paired, 112 a device found (the
 * device), 123 a client connected (its socket), 126 connected to the server (its socket), 127
 * connecting failed, -1 an error (its text).
 */
@SuppressLint("MissingPermission")
public class BluetoothMger {
    public static final int MSG_RECEIVE = 5;
    public static final int MSG_START = 101;
    public static final int MSG_DISCONNECT = 102;
    public static final int MSG_SEARCH_END = 110;
    public static final int MSG_BONDED = 111;
    public static final int MSG_FOUND = 112;
    public static final int MSG_CLIENT_CONNECTED = 123;
    public static final int MSG_SERVER_CONNECTED = 126;
    public static final int MSG_CONNECT_FAILED = 127;
    public static final int MSG_ERROR = -1;

    public static final String SERVICE_NAME = "WeltariaGame";
    /**
     * The server advertises this UUID and the client's socket looks it up, so both devices must
     * use the same value.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6d1f2f8e-3b7a-4c1e-9a57-57656c746172");

    private final Activity act;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    /**
     * Holds payload bytes that have been decoded but not yet taken by getMessage. It is guarded by
     * its own monitor.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Lists the listening socket, the sockets and the Closeables that interrupt the reader
     * threads. It is guarded by its own monitor because the accept, connect and reader threads all
     * add to it.
     */
    private final List<Closeable> open = new ArrayList<Closeable>();
    /**
     * Set by connected and cleared by stopThread, both under this object's lock, which is the same
     * lock sendMessage holds.
     */
    private DataOutputStream out;
    /**
     * The device whose pairing is in progress. Bond-state broadcasts about any other device are
     * ignored.
     */
    private BluetoothDevice bonding;
    private boolean receiverRegistered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                handler.obtainMessage(MSG_FOUND, device).sendToTarget();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                handler.sendEmptyMessage(MSG_SEARCH_END);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
                    && device != null && device.equals(bonding)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                // States in between, such as bonding, send no message. Only the final bonded or
                // none state clears bonding.
                if (state == BluetoothDevice.BOND_BONDED) {
                    bonding = null;
                    handler.sendEmptyMessage(MSG_BONDED);
                    // A successful pairing goes straight on to connecting, so the handler sees 111
                    // followed by 126 or 127.
                    connect(device);
                } else if (state == BluetoothDevice.BOND_NONE) {
                    bonding = null;
                    handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                }
            }
        }
    };

    public BluetoothMger(Activity act, Handler handler) {
        this.act = act;
        this.handler = handler;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Asks to turn Bluetooth on (answer with enableRequestCode); when it is on, asks to make the
     * device visible (answer with visibleRequestCode).
     */
    public void enableBluetoothForServer(int enableRequestCode, int visibleSeconds, int visibleRequestCode) {
        if (!adapter.isEnabled()) {
            act.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), enableRequestCode);
        } else {
            BluetoothUtils.makeBluetoothVisible(act, visibleSeconds, visibleRequestCode);
        }
    }

    /**
     * Asks to turn Bluetooth on (answer with enableRequestCode); when it is on, the search goes
     * on (101).
     */
    public void enableBluetoothForClinet(int enableRequestCode) {
        if (!adapter.isEnabled()) {
            act.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), enableRequestCode);
        } else {
            handler.sendEmptyMessage(MSG_START);
        }
    }

    /**
     * Waits on its own thread for one client.
     */
    public void startServerThread() {
        new Thread("BluetoothAccept") {
            @Override
            public void run() {
                try {
                    BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
                    keep(server);
                    // accept blocks until a client arrives or stopThread closes the listening
                    // socket; closing it makes accept throw, which posts -1.
                    BluetoothSocket socket = server.accept();
                    // Only one client is served, so the listening socket is dropped from the list
                    // and closed as soon as a client connects.
                    forget(server);
                    server.close();
                    connected(socket, MSG_CLIENT_CONNECTED);
                } catch (IOException e) {
                    // String.valueOf turns a null message into the text "null", so the handler
                    // always receives a String.
                    handler.obtainMessage(MSG_ERROR, String.valueOf(e.getMessage())).sendToTarget();
                }
            }
        }.start();
    }

    public void searchBluetooth() {
        registerReceiver();
        // Any running discovery is cancelled first so that startDiscovery begins a fresh scan.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    public void cancleSearchBluetooth() {
        adapter.cancelDiscovery();
    }

    /**
     * The paired devices.
     */
    public List<BluetoothDevice> getConnectionDevices(int type) {
        return new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
    }

    /**
     * Connects to the device's server, pairing with it first when it is not paired.
     */
    public void doBoundAndConnectDevice(BluetoothDevice device) {
        adapter.cancelDiscovery();
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            connect(device);
        } else {
            registerReceiver();
            bonding = device;
            // When createBond returns false, no broadcast will follow, so the failure is reported
            // here.
            if (!device.createBond()) {
                bonding = null;
                handler.sendEmptyMessage(MSG_CONNECT_FAILED);
            }
        }
    }

    private void connect(final BluetoothDevice device) {
        new Thread("BluetoothConnect") {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                    // The socket is recorded before connect so that stopThread can close it while
                    // connect is still blocking.
                    keep(socket);
                    socket.connect();
                    connected(socket, MSG_SERVER_CONNECTED);
                } catch (IOException e) {
                    close(socket);
                    handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                }
            }
        }.start();
    }

    private void connected(final BluetoothSocket socket, int what) throws IOException {
        // The socket may already be in the list from connect. A second entry only closes it one
        // more time.
        keep(socket);
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        synchronized (this) {
            out = new DataOutputStream(socket.getOutputStream());
        }
        // The connect message is posted before the reader starts, so it reaches the handler before
        // any received package.
        handler.obtainMessage(what, socket).sendToTarget();
        Thread reader = new Thread("BluetoothRead") {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Reads the 4-byte big-endian length. readInt blocks until those bytes
                        // arrive and throws when the stream ends.
                        int length = in.readInt();
                        if (length < 0) {
                            throw new IOException("bad package length " + length);
                        }
                        // The length is put back in front of the payload so that decodePackage can
                        // check it. A 3-byte payload becomes a 7-byte package that starts 00 00 00
                        // 03.
                        byte[] pack = new byte[4 + length];
                        ByteBuffer.wrap(pack).putInt(length);
                        in.readFully(pack, 4, length);
                        handler.obtainMessage(MSG_RECEIVE, pack).sendToTarget();
                    }
                } catch (IOException e) {
                    // Any read failure ends the loop and is reported as a disconnect, including
                    // one caused by stopThread closing the socket.
                    close(socket);
                    handler.sendEmptyMessage(MSG_DISCONNECT);
                }
            }
        };
        final Thread closing = reader;
        // The reader is listed as well, so stopThread interrupts it along with closing the
        // sockets.
        keep(new Closeable() {
            @Override
            public void close() {
                closing.interrupt();
            }
        });
        reader.start();
    }

    /**
     * Sends the bytes as one package; false when there is no connection or it broke.
     */
    public synchronized boolean sendMessage(byte[] data) {
        if (out == null) {
            return false;
        }
        try {
            // Frames the data the way the reader expects: a 5-byte message goes out as a 4-byte
            // length followed by the 5 bytes, 9 bytes in all.
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Takes the bytes of a received package into the bytes that getMessage hands out; a package
     * whose length does not match is dropped.
     */
    public void decodePackage(byte[] pack) {
        // Drops any package too short to hold a length, and any whose length disagrees with its
        // size; a 9-byte package must state 5.
        if (pack.length < 4 || ByteBuffer.wrap(pack).getInt() != pack.length - 4) {
            return;
        }
        synchronized (received) {
            // Only the payload is kept and the package boundaries are lost, so getMessage can
            // split one payload or join several.
            received.write(pack, 4, pack.length - 4);
        }
    }

    /**
     * The next len received bytes, or null when fewer have come.
     */
    public byte[] getMessage(int len) {
        synchronized (received) {
            byte[] all = received.toByteArray();
            if (len <= 0 || all.length < len) {
                return null;
            }
            // With 10 bytes buffered and len 4, the first 4 are returned and the other 6 are
            // written back for the next call. With 3 bytes buffered, the call returns null and
            // nothing is taken.
            received.reset();
            received.write(all, len, all.length - len);
            return Arrays.copyOf(all, len);
        }
    }

    /**
     * Ends the server, the connecting and the connection.
     */
    public void stopThread() {
        List<Closeable> toClose;
        synchronized (open) {
            // The list is copied and cleared under the lock and then closed outside it, so threads
            // woken by the closes can still call keep or forget.
            toClose = new ArrayList<Closeable>(open);
            open.clear();
        }
        for (Closeable c : toClose) {
            close(c);
        }
        synchronized (this) {
            // Once out is cleared, sendMessage returns false straight away until a new connection
            // is made.
            out = null;
        }
    }

    public void destroy() {
        stopThread();
        adapter.cancelDiscovery();
        // The flag prevents unregistering a receiver that was never registered, which would throw.
        if (receiverRegistered) {
            act.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    private void registerReceiver() {
        // The receiver is registered at most once per manager, however many searches or pairings
        // run.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            act.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    private void keep(Closeable c) {
        synchronized (open) {
            open.add(c);
        }
    }

    private void forget(Closeable c) {
        synchronized (open) {
            open.remove(c);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                // Close errors are ignored because the resource is treated as gone either way.
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
