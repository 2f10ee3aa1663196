/*
 * Obtains the device's OAID through the MdidSdkHelper SDK and caches it for later reads. The
 * one-argument initIds first initializes JLibrary, then delegates with no callback. The
 * two-argument form stores the callback and starts the SDK, whose OnSupport callback writes oaid
 * and forwards it. getOAID and getOaid return the cached value, which stays null until that
 * callback runs with a supplier.
 */
package com.weltaria.third.manager;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.weltaria.common.managers.DBTMiitManager;

@Keep
public class DBTMiitManagerImp implements DBTMiitManager {

    public static final String TAG = "DBTMiitManager";

    private String oaid;

    /**
     * Replaced on every two-argument initIds call, so only the most recent callback is notified.
     */
    private OaidCallback _listener;

    @Override
    public void initIds(Context context) {
        Log.d(TAG, "DBTMiitManager install");
        try {
            // Exceptions are printed and swallowed, so the SDK call below still runs.
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initIds(context, null);
    }



    public void initIds(Context context, OaidCallback listener) {
        _listener = listener;
        int nres = callFromReflect(context);
        // These SDK init result codes are reported to the listener as a failure
        if (nres == 1008612) {
            if (_listener != null) _listener.onResult(false, null);
        } else if (nres == 1008611) {
            if (_listener != null) _listener.onResult(false, null);
        }
        // oaid is logged as it stands now, which is null if OnSupport has not run yet.
        Log.d(TAG, "DBTMiitManager initIds nres:" + nres + " oaid:" + oaid);
    }

    @Override
    public String getOAID() {
        return getOaid();
    }

    public String getOaid() {
        return oaid;
    }

    private int callFromReflect(Context context) {

        return MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {

            @Override
            public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                // With no supplier, oaid is left unchanged and the listener is never notified.
                if (_supplier == null) {
                    return;
                }

                oaid = _supplier.getOAID();

                Log.d(TAG, "OnSupport isSupport:" + isSupport + " oaid:" + oaid);
                if (_listener != null) _listener.onResult(isSupport, oaid);
            }
        });
    }

    public interface OaidCallback {
        void onResult(boolean isSupport, String oaid);
    }

}
