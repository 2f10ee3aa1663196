package com.weltaria.ad;

import android.app.Activity;
import android.content.Intent;

import com.weltaria.common.UserApp;
import com.weltaria.common.login.LoginDelegate;

import java.lang.reflect.Method;

/**
 * The pay SDK part: com.weltaria.ad.PayManager when the app has one, else this template, which
 * has no store: nothing is bought, no store account signs in, and exit just leaves the game.
 */
public class PayManagerTemplate {
    private static PayManagerTemplate instance = null;

    /**
     * PayManager is looked up on every call, so the app's own one always wins. Only when it is
     * missing or its getInstance fails is the template used, and then always the same instance.
     */
    public static synchronized PayManagerTemplate getInstance() {
        PayManagerTemplate manager;
        try {
            Class<?> payClass = Class.forName("com.weltaria.ad.PayManager");
            Method method = payClass.getMethod("getInstance");
            manager = (PayManagerTemplate) method.invoke(null);
        } catch (Exception e) {
            if (instance == null) {
                instance = new PayManagerTemplate();
            }
            manager = instance;
        }
        return manager;
    }

    public void init(Activity act, boolean isInit) {
    }

    public void thirdUserLogin(LoginDelegate delegate) {
        // Login always fails with code -1, so without a pay SDK the delegate's failure path is the
        // one that runs.
        delegate.onLoginFailed(-1, "no pay SDK");
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void exit(Activity act) {
        // With no store exit flow, exit just finishes the activity.
        act.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserApp.LogD("PayManager", "no pay SDK for result " + requestCode);
    }
}
