package com.weltaria.host;

import android.support.v4.content.FileProvider;

import com.dbt.adsjh.sdk.DAUAdzManager;
import com.weltaria.ad.AdsManager;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Timer;

/**
 * The app's process as the host runs it. Robolectric ends each run by calling
 * Application.onTerminate, as an emulator does when it ends the app's process; UserApp answers
 * that with System.exit, which here would end the host's JVM and every run in it, so the host
 * lets the app's process end without it. The runs share one JVM, and Robolectric keeps the
 * app's static state from one run to the next: endProcess() drops the singletons that outlive an
 * activity (the ad managers, the online-config sync, the FileProvider's paths, which differ from
 * run to run, the engine's GL view and the native game's state), as a new process starts without
 * them.
 */
@Implements(UserApp.class)
public class ShadowUserApp extends ShadowApplication {

    @Implementation
    protected void onTerminate() {
    }

    public static void endProcess() {
        ReflectionHelpers.setStaticField(AdsManager.class, "adsManager", null);
        ReflectionHelpers.setStaticField(DAUAdzManager.class, "instance", null);
        DBTOnlineConfigAgent agent = ReflectionHelpers.getStaticField(DBTOnlineConfigAgent.class, "instance");
        if (agent != null) {
            Timer timer = ReflectionHelpers.getField(agent, "timer");
            if (timer != null) {
                timer.cancel();
            }
            ReflectionHelpers.setStaticField(DBTOnlineConfigAgent.class, "instance", null);
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(Cocos2dxGLSurfaceView.class, "instance", null);
        ShadowUserGameHelper.reset();
        ShadowPeerBluetoothAdapter.forgetServers();
    }
}
