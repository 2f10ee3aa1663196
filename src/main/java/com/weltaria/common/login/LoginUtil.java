package com.weltaria.common.login;

import android.content.Context;

import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.UserApp;

/**
 * How the app signs its user in.
 */
public class LoginUtil {
    public static final int LOGIN_TYPE_CHOOSER = 0;
    public static final int LOGIN_TYPE_PAY_SDK = 2;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static LoginUtil instance;

    public static synchronized LoginUtil getInstance() {
        if (instance == null) {
            instance = new LoginUtil();
        }
        return instance;
    }

    /**
     * 2 when the app has a pay SDK, which signs its own accounts in; else 0, the app's own
     * chooser (QQ, WeChat, Facebook or guest).
     */
    public static int getAppLoginType(Context ctx) {
        // Any subclass of PayManagerTemplate counts as a pay SDK; only the base class itself means
        // there is none. ctx is not used.
        return PayManagerTemplate.getInstance().getClass() == PayManagerTemplate.class
                ? LOGIN_TYPE_CHOOSER : LOGIN_TYPE_PAY_SDK;
    }

    /**
     * The login when the game starts, without asking: the pay SDK's account where there is one,
     * else this device's guest.
     */
    public void gameStartLogin(Context ctx, LoginDelegate delegate) {
        if (getAppLoginType(ctx) == LOGIN_TYPE_PAY_SDK) {
            PayManagerTemplate.getInstance().thirdUserLogin(delegate);
        } else {
            // The guest has the device id as userId and no name or icon. onLoginSuccess runs at
            // once on the calling thread.
            UserInfo guest = new UserInfo();
            guest.userId = UserApp.getDeviceId(false);
            guest.type = UserInfo.UserType.TOURIST;
            delegate.onLoginSuccess(guest);
        }
    }
}
