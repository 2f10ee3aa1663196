package com.weltaria.common.bluetooth;

/**
 * What a Bluetooth game hears from BluetoothMger's messages.
 */
public interface BluetoothDelegate {
    void onReceiveMsgComplate(byte[] msg);

    void onDisConnect();

    /** 0 enabling refused, 1 enabled, 2 visibility refused, 3 visible (the server starts). */
    void onCreateServerComplate(int code);

    /** 1 with the server's name when connected, 0 with "" when the connection failed. */
    void onConnectionServerComplate(int code, String serverName);

    void onConnectNewClient(String deviceName);

    /** A device found, as "{id:N,name:NAME}". */
    void onScanning(String deivceName);

    void onScanningEnd();

    /** 0 enabling refused, 1 enabled. */
    void onOpenBluetoothComplate(int code);
}
