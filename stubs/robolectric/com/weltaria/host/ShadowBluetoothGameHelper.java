/*
 * Robolectric shadow of BluetoothGameHelper's native callbacks: each one only records its name and
 * arguments in NativeGame and returns.
 */
package com.weltaria.host;

import com.weltaria.game.BluetoothGameHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's Bluetooth callbacks (see NativeGame).
 */
@Implements(BluetoothGameHelper.class)
public class ShadowBluetoothGameHelper {

    @Implementation
    protected static void nativeOnReceiveMsgComplate(byte[] msg) {
        NativeGame.record("nativeOnReceiveMsgComplate", (Object) msg);
    }

    @Implementation
    protected static void nativeOnDisConnect() {
        NativeGame.record("nativeOnDisConnect");
    }

    @Implementation
    protected static void nativeOnCreateServerComplate(int code) {
        NativeGame.record("nativeOnCreateServerComplate", code);
    }

    @Implementation
    protected static void nativeOnConnectionServerComplate(int code, String serverName) {
        NativeGame.record("nativeOnConnectionServerComplate", code, serverName);
    }

    @Implementation
    protected static void nativeOnConnectNewClient(String deviceName) {
        NativeGame.record("nativeOnConnectNewClient", deviceName);
    }

    @Implementation
    protected static void nativeOnScanDevice(String deviceName) {
        NativeGame.record("nativeOnScanDevice", deviceName);
    }

    @Implementation
    protected static void nativeOnScanDeviceEnd() {
        NativeGame.record("nativeOnScanDeviceEnd");
    }

    @Implementation
    protected static void nativeOnOpenBluetoothComplate(int code) {
        NativeGame.record("nativeOnOpenBluetoothComplate", code);
    }
}
