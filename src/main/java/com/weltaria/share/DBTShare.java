package com.weltaria.share;

import android.app.Activity;
import android.app.AlertDialog;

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
        this.act = act;
    }

    public void shareApp(final String content, final ShareCallback callback) {
        act.runOnUiThread(() -> new AlertDialog.Builder(act).setItems(LABELS, (dialog, which) -> {
            Platform platform = ShareSDK.getPlatform(PLATFORMS[which]);
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                    callback.callback(PLAT_TYPES[which]);
                }

                @Override
                public void onError(Platform p, int action, Throwable t) {
                }

                @Override
                public void onCancel(Platform p, int action) {
                }
            });
            Platform.ShareParams params = new Platform.ShareParams();
            params.setText(content);
            platform.share(params);
        }).show());
    }
}
