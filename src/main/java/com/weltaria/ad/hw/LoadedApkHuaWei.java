package com.weltaria.ad.hw;

import android.app.Application;
import android.os.Build;

import com.weltaria.common.UserApp;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Huawei's system limits how many broadcast receivers an app may register unless the app is on
 * its white list; ad SDKs register many. On Huawei devices this puts the app on that list.
 */
public class LoadedApkHuaWei {

    @SuppressWarnings("unchecked")
    public static void hookHuaWeiVerifier(Application app) {
        // Only Huawei systems are touched; on any other maker's device this returns at once.
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        // The path runs through private framework fields. A missing field, an unexpected type or a
        // null on the way ends in the catch below, and app start goes on without the change.
        try {
            Object loadedApk = field(Application.class, "mLoadedApk").get(app);
            Object receiverResource = field(loadedApk.getClass(), "mReceiverResource").get(loadedApk);
            Field whiteList = field(receiverResource.getClass(), "mWhiteList");
            Object list = whiteList.get(receiverResource);
            // The white list may be a List or a String array. An array cannot grow, so it is
            // copied one longer with the package name last and set back. A list of any other type
            // is left as it is.
            if (list instanceof List) {
                ((List<String>) list).add(app.getPackageName());
            } else if (list instanceof String[]) {
                String[] old = (String[]) list;
                String[] added = new String[old.length + 1];
                System.arraycopy(old, 0, added, 0, old.length);
                added[old.length] = app.getPackageName();
                whiteList.set(receiverResource, added);
            }
        } catch (Throwable e) {
            // Throwable is caught, not only Exception, so linkage or access errors from the
            // reflection cannot stop the app either.
            UserApp.LogD("LoadedApkHuaWei", "not hooked: " + e);
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
