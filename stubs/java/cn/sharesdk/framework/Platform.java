package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mob.MobSDK;

/**
 * Stand-in for a ShareSDK platform (QQ, WeChat, Facebook), whose sign-in and share service is not
 * part of this project. Asking for the user signs this device's account on that platform in: its
 * id is the platform's name and the device's ANDROID_ID. A share is taken as done. The answers
 * come later, on the main thread, as the service's do.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final Handler main = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    public static class ShareParams {
        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }

    Platform(String name) {
        this.name = name;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Before MobSDK.init the service cannot be reached: the answer is an error. */
    public void showUser(String account) {
        main.post(() -> {
            if (MobSDK.getContext() == null) {
                if (listener != null) {
                    listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("MobSDK not started"));
                }
                return;
            }
            db.userId = name + "-" + Settings.Secure.getString(MobSDK.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            db.userName = name + " user";
            db.userIcon = "";
            db.userGender = "";
            if (listener != null) {
                listener.onComplete(this, ACTION_USER_INFOR, null);
            }
        });
    }

    public void share(ShareParams params) {
        main.post(() -> {
            if (listener != null) {
                listener.onComplete(this, ACTION_SHARE, null);
            }
        });
    }

    public boolean isAuthValid() {
        return db.userId != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = null;
        db.userName = null;
    }

    public PlatformDb getDb() {
        return db;
    }
}
