package com.weltaria.common;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * App-start work of an optional library part: uses com.weltaria.common.UserAppHelper when it is
 * on the classpath, and otherwise this template, which does nothing.
 */
public class UserAppHelperTemplate {
    private static UserAppHelperTemplate instance = null;

    /**
     * UserAppHelper is looked up on every call. If the class is missing or its getInstance fails,
     * the same template instance is used, and its init only logs.
     */
    public static synchronized UserAppHelperTemplate getInstance() {
        UserAppHelperTemplate helper;
        try {
            Class<?> helperClass = Class.forName("com.weltaria.common.UserAppHelper");
            Method method = helperClass.getMethod("getInstance");
            helper = (UserAppHelperTemplate) method.invoke(null);
        } catch (Exception e) {
            if (instance == null) {
                instance = new UserAppHelperTemplate();
            }
            helper = instance;
        }
        return helper;
    }

    public void init(Application app) {
        UserApp.LogD("UserAppHelper", "no app helper, nothing to init");
    }
}
