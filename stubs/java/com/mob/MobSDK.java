package com.mob;

import android.content.Context;

/**
 * Stand-in for the Mob SDK's start-up (the share and sign-in service is not part of this
 * project): keeps the app it was started in.
 */
public class MobSDK {
    private static Context context;

    public static void init(Context ctx, String key, String secret) {
        context = ctx.getApplicationContext();
    }

    /** The app the SDK was started in; null before init. */
    public static Context getContext() {
        return context;
    }
}
