package com.wedobest.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the client of the maker's update service, which is not part of this project: with
 * no update server there is never a newer version, so a check finds none and the dialog tells
 * the installed version.
 */
public class UpdateManager {
    private static UpdateManager instance;
    private Context mContext;
    private int checkCount = 0;

    public static synchronized UpdateManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new UpdateManager();
        }
        instance.mContext = ctx;
        return instance;
    }

    public void checkUpdate() {
        checkCount++;
    }

    /**
     * How many update checks were asked for since the process started.
     */
    public int getCheckCount() {
        return checkCount;
    }

    public void showUpdateDialog() {
        String version = "";
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        new AlertDialog.Builder(mContext).setMessage("已是最新版本 " + version)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
