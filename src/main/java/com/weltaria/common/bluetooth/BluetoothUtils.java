package com.weltaria.common.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

public class BluetoothUtils {

    /**
     * Asks the user to make this device visible for the given seconds; the answer comes to the
     * activity's onActivityResult with requestCode (RESULT_CANCELED when refused).
     */
    public static void makeBluetoothVisible(Context ctx, int seconds, int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // The cast below requires ctx to be an Activity, because only an Activity can receive the
        // result; any other Context throws ClassCastException.
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }
}
