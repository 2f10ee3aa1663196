package com.weltaria.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/**
 * A device as Robolectric has it, but each socket to it is a new one that knows the device, as on
 * Android (Robolectric hands out one shared socket without it).
 */
@Implements(BluetoothDevice.class)
public class ShadowPeerBluetoothDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // On Android, getRemoteDevice() answers this field.
        ReflectionHelpers.setField(socket, "mDevice", device);
        return socket;
    }
}
