package com.wedobest.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the client of the maker's update service, which is not part of this project. It
 * asks the update server (UPDATE_URL) for the latest version of this app: checkUpdate shows the
 * update dialog when that version is newer than the installed one; showUpdateDialog shows the
 * newer version, or that the installed one is the newest. The request runs on its own thread and
 * the dialog on the UI thread, whichever thread calls (the game calls from its GL thread).
 */
public class UpdateManager {
    public static final String UPDATE_URL = "http://update.vendor.example/UpdateServ/check.do?pkg=";

    private static UpdateManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context mContext;

    public static synchronized UpdateManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new UpdateManager();
        }
        instance.mContext = ctx;
        return instance;
    }

    public void checkUpdate() {
        check(mContext, false);
    }

    public void showUpdateDialog() {
        check(mContext, true);
    }

    private void check(final Context ctx, final boolean always) {
        new Thread(() -> {
            JSONObject latest = null;
            try {
                latest = new JSONObject(get(UPDATE_URL + URLEncoder.encode(ctx.getPackageName(), "UTF-8")));
            } catch (IOException | JSONException e) {
                Log.e("UpdateManager", "update check failed", e);
            }
            final JSONObject answer = latest;
            main.post(() -> show(ctx, answer, always));
        }, "UpdateCheck").start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** The server's answer is {"code":"0","versionCode":N,"versionName":"..."}, or a code other than "0". */
    private static void show(Context ctx, JSONObject latest, boolean always) {
        PackageInfo installed;
        try {
            installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        boolean newer = latest != null && "0".equals(latest.optString("code"))
                && latest.optInt("versionCode") > installed.versionCode;
        String message;
        if (newer) {
            message = "发现新版本 " + latest.optString("versionName");
        } else if (latest == null) {
            message = "检查更新失败";
        } else {
            message = "已是最新版本 " + installed.versionName;
        }
        if (newer || always) {
            new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
