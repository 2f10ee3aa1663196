/*
 * Shares text through ShareSDK from one stored activity. shareApp shows a picker dialog on the UI
 * thread. The picked row's index chooses the platform name and the id that is passed back. share()
 * then sends the text and calls the callback only when the platform reports completion. init must
 * run before shareApp because both use the stored activity.
 */
package com.weltaria.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * Shares the game through ShareSDK: the user picks WeChat, QQ or Facebook.
 */
public class DBTShare {
    /** Called when the share is done, with the platform's id (1 WeChat, 2 QQ, 4 Facebook). */
    public interface ShareCallback {
        void callback(int platType);
    }

    /**
     * The three arrays are parallel: one index gives a platform, its label and its reported id, so
     * they must keep the same order and length.
     */
    static final String[] PLATFORMS = {Wechat.NAME, QQ.NAME, Facebook.NAME};
    static final String[] LABELS = {"微信", "QQ", "Facebook"};
    static final int[] PLAT_TYPES = {1, 2, 4};

    private static DBTShare instance;
    private Activity act;

    public static synchronized DBTShare getInstance() {
        if (instance == null) {
            instance = new DBTShare();
        }
        return instance;
    }

    public void init(Activity act) {
        // The activity is kept for the dialog and the UI thread; calling shareApp before this
        // would use a null activity.
        this.act = act;
    }

    public void shareApp(final String content, final ShareCallback callback) {
        // Dialogs must be built on the UI thread, and the caller may be on any thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(act).setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index of the tapped row selects the entries of all three arrays.
                        share(PLATFORMS[which], PLAT_TYPES[which], content, callback);
                    }
                }).show();
            }
        });
    }

    private void share(String name, final int platType, String content, final ShareCallback callback) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                // Only a completed share reaches the callback; an error or a cancel gives no
                // answer at all.
                callback.callback(platType);
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform p, int action) {
            }
        });
        Platform.ShareParams params = new Platform.ShareParams();
        // Only the text is set; no title, image or link is shared.
        params.setText(content);
        platform.share(params);
    }
}
