/*
 * Adapts ShareSDK platform callbacks to the simpler LoginCallback. onComplete, onError and
 * onCancel each encode their outcome in arg1 (1 for complete, 2 for error, 3 for cancel) and post
 * a message through mob's UIHandler with this object as the Handler.Callback. handleMessage then
 * decodes arg1, and on completion it builds a UserInfo from the platform's stored account data.
 * The user type passed to the constructor is stamped on every successful result.
 */
package com.weltaria.common.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class DBTLoginHandler implements PlatformActionListener, Handler.Callback {

    private final UserInfo.UserType type;
    private final LoginCallback callback;

    public DBTLoginHandler(UserInfo.UserType type, LoginCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // what is always 0, so only arg1 tells the outcomes apart. The hashMap is ignored because
        // user data is read later from platform.getDb().
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = 1;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = 2;
        // The throwable is carried in the message, but handleMessage never reads it.
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = 3;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message message) {
        // An arg1 outside 1 to 3 matches no case and is ignored.
        switch (message.arg1) {
            case 1:
                if (callback != null) {
                    Platform platform = (Platform) message.obj;
                    UserInfo bean = new UserInfo();
                    bean.type = type;
                    // userId and openId both take the stored user id, and userName and nickName
                    // both take the stored user name.
                    bean.userId = platform.getDb().getUserId();
                    bean.openId = platform.getDb().getUserId();
                    bean.userName = platform.getDb().getUserName();
                    bean.nickName = platform.getDb().getUserName();
                    bean.icon = platform.getDb().getUserIcon();
                    String gender = platform.getDb().getUserGender();
                    if (!TextUtils.isEmpty(gender)) {
                        // Gender "m" maps to 1 and "f" maps to 2. Any other non-empty value maps
                        // to 0, and an empty or null value leaves the UserInfo default.
                        bean.gender = "m".equals(gender) ? 1 : "f".equals(gender) ? 2 : 0;
                    }

                    callback.onSuccess(bean);
                }
                break;
            case 2:
                if (callback != null) {
                    // Errors and cancels reach the callback only as fixed string codes "2" and "3"
                    // with fixed messages.
                    callback.onFailed("2", "授权登陆失败");
                }
                break;
            case 3:
                if (callback != null) {
                    callback.onFailed("3", "授权登陆取消");
                }
                break;
        }
        // handleMessage always returns false, telling the caller the message was not consumed.
        return false;
    }

    /**
     * Receives a filled UserInfo on success, or a string code and description on failure or
     * cancel.
     */
    public interface LoginCallback {
        void onSuccess(UserInfo registerBean);

        void onFailed(String code, String desc);
    }
}
