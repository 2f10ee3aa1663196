package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for the client of Umeng's online-config service, which is not part of this project and
 * has no server here: it answers the parameters kept on this device in the preferences file
 * "umeng_online_config", "" for a key that is not there.
 */
public class OnlineConfigAgent {
    public static final String PREFS_NAME = "umeng_online_config";
    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    /**
     * The service's sync: without its server there is nothing to fetch.
     */
    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
