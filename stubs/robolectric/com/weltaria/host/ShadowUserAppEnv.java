package com.weltaria.host;

import com.weltaria.common.UserAppEnv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library behind UserAppEnv (appJni, with gnustl_shared and dbtclient),
 * which is not part of this project: "0" answers the app that UserApp registered as the app
 * context, "1" (the native side's start-up) has nothing to set up here.
 */
@Implements(UserAppEnv.class)
public class ShadowUserAppEnv {

    @Implementation
    protected Object jniCall(String funcName, Object object) {
        if ("0".equals(funcName)) {
            return UserAppEnv.appContext;
        }
        return null;
    }
}
