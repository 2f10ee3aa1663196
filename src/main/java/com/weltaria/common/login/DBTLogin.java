/*
 * Drives the app's login flow. login reads the configured login type. Type 0 shows a selection
 * dialog, type 2 initialises the pay manager and logs in through its third-party SDK, and type 1
 * does nothing. The dialog offers QQ, WeChat and Facebook according to config digits, plus a guest
 * option, and each choice is gated by an agreement checkbox. A platform button authorises through
 * ShareSDK with a DBTLoginHandler; on success the dialog is dismissed and the UserInfo is
 * forwarded to the caller's LoginDelegate. selectDialog and checkBoxSelected are instance state
 * shared by login and the dialog's listeners.
 */
package com.weltaria.common.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.weltaria.common.ContantReader;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.UserApp;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.R;
import com.wedobest.common.act.ShowWebView;

@Keep
public class DBTLogin {

    /**
     * UI_TYPE_IN keeps the guest row visible. UI_TYPE_SWITCH hides it and removes any valid QQ and
     * WeChat authorisation so the user can pick another account.
     */
    public static final int UI_TYPE_IN = 1;
    public static final int UI_TYPE_SWITCH = 0;

    private Dialog selectDialog;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void login(final Activity context, int ui_type, final LoginDelegate callback) {
        // The agreement flag is reset to true on every login call and changes only when the user
        // toggles the checkbox.
        checkBoxSelected = true;
        int loginType = LoginUtil.getAppLoginType(context);
        if (loginType == 0) {
            showLoginDialog(context, ui_type, callback);
        } else if (1 == loginType) {

        } else if (2 == loginType) {
            // The pay manager is initialised before thirdUserLogin is called on the same instance.
            PayManagerTemplate.getInstance().init(context, false);
            reLoginThirdSDK(context, callback);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void reLoginThirdSDK(final Activity context, final LoginDelegate callback) {
        PayManagerTemplate.getInstance().thirdUserLogin(new LoginDelegate() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                UserApp.LogD(String.format("game login: userId=%s, nickName=%s", userInfo.userId, userInfo.nickName));
                // With no callback, a successful login is only logged.
                if (callback != null) {
                    callback.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                // A failure shows the retry or exit dialog only when a callback exists; otherwise
                // it is silently ignored.
                if (callback != null) {
                    AlertDialog.Builder builder;
                    // On Lollipop and later the dialog uses the Material light alert theme; older
                    // versions use the default builder theme.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("登录提示")
                            .setMessage("您没有登录成功，是否重新登录？")
                            .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Retrying calls this method again, which registers a new
                                    // delegate with the SDK each time.
                                    reLoginThirdSDK(context, callback);
                                }
                            }).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            UserApp.showToast(context, "登录失败，即将退出");
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After a 2000 ms delay, so the toast can be seen, the
                                    // activity is finished and the process is killed and exited.
                                    context.finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            }, 2000);
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }


    /**
     * 显示登录方式选择对话框
     */
    private void showLoginDialog(final Context context, final int ui_type, final LoginDelegate callback) {
        // A new dialog is created on each call and stored in the field. All the listeners below
        // dismiss whatever the field holds when they run.
        selectDialog = new Dialog(context, R.style.dbtlogin_dialog_style);
        selectDialog.setCancelable(false);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.setContentView(R.layout.dbtlogin_dialog_select);
        Window dialogWindow = selectDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The dialog window's width is set to the full screen width in pixels.
        p.width = d.widthPixels;
        TextView typeTV = (TextView) selectDialog.findViewById(R.id.dbtlogin_type_tv);
        View youkell = selectDialog.findViewById(R.id.dbtlogin_youke_ll);
        if (ui_type == UI_TYPE_SWITCH) {
            typeTV.setText(R.string.com_login_chang);
            youkell.setVisibility(View.INVISIBLE);
            // Errors while clearing QQ or WeChat authorisation are swallowed, so switching still
            // shows the dialog.
            try {
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                if (qq != null && qq.isAuthValid()) {
                    qq.removeAccount(true);
                }
                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                if (wx != null && wx.isAuthValid()) {
                    wx.removeAccount(true);
                }
            } catch (Exception e) {
            }
        }

        // The config integer is turned into a string and checked for digits, and each digit
        // enables one platform row. For example, 13 gives "13", which shows QQ and Facebook and
        // hides WeChat. The default 1 shows only QQ.
        String showComLoginType = String.valueOf(ContantReader.getAdsContantValueInt("showComLoginType", 1));

        if (showComLoginType.contains("1")) {
            selectDialog.findViewById(R.id.dbtlogin_qq_ll).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(R.id.dbtlogin_qq_ll).setVisibility(View.GONE);
        }

        if (showComLoginType.contains("2")) {
            selectDialog.findViewById(R.id.dbtlogin_wx_ll).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(R.id.dbtlogin_wx_ll).setVisibility(View.GONE);
        }

        if (showComLoginType.contains("3")) {
            selectDialog.findViewById(R.id.dbtlogin_facebook_ll).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(R.id.dbtlogin_facebook_ll).setVisibility(View.GONE);
        }

        CheckBox checkBox = (CheckBox) selectDialog.findViewById(R.id.dbtlogin_checkbox_iv);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxSelected = isChecked;
            }
        });
        // Closing the dialog reports a failure with code 0 and the localised cancel string.
        selectDialog.findViewById(R.id.dbt_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
                if (callback != null) {
                    callback.onLoginFailed(0, context.getString(R.string.com_login_cancel));
                }
            }
        });
        selectDialog.findViewById(R.id.dbtlogin_qq_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each platform button proceeds only if the agreement is checked; otherwise it
                // shows the agree-first toast and leaves the dialog open.
                if (checkBoxSelected) {
                    // createPlatform starts the platform request, and the listener that reports
                    // the result is attached right after.
                    Platform qq = createPlatform(QQ.NAME);
                    setPlatformListener(qq, UserInfo.UserType.QQ, callback);
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });
        selectDialog.findViewById(R.id.dbtlogin_wx_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected) {
                    Platform wx = createPlatform(Wechat.NAME);
                    setPlatformListener(wx, UserInfo.UserType.WECHAT, callback);
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });
        selectDialog.findViewById(R.id.dbtlogin_facebook_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected) {
                    Platform facebook = createPlatform(Facebook.NAME);
                    setPlatformListener(facebook, UserInfo.UserType.FACEBOOK, callback);
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });
        // Guest login needs no third-party call: it builds a TOURIST user whose id is the device
        // id and reports success at once.
        selectDialog.findViewById(R.id.dbtlogin_youke_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected) {
                    selectDialog.dismiss();
                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = UserApp.getDeviceId(false);
                    userInfo.type = UserInfo.UserType.TOURIST;
                    if (callback != null) {
                        callback.onLoginSuccess(userInfo);
                    }
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });
        // The agreement link opens the policy page in a web view whether or not the checkbox is
        // set.
        selectDialog.findViewById(R.id.dbtlogin_yhxy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ShowWebView.start(context, context.getString(R.string.com_login_agreement), GameActHelper.getPolicyUrl(context));
            }
        });
        selectDialog.show();
    }

    /**
     * On success, the dialog is dismissed and the user forwarded only if a callback exists.
     * Failures and cancels are only logged, so the dialog stays open for another choice.
     */
    private void setPlatformListener(Platform platform, final UserInfo.UserType type, final LoginDelegate callback) {
        platform.setPlatformActionListener(new DBTLoginHandler(type, new DBTLoginHandler.LoginCallback() {
            @Override
            public void onSuccess(UserInfo registerBean) {
                if (callback != null) {
                    selectDialog.dismiss();
                    callback.onLoginSuccess(registerBean);
                    log("第三方授权成功，openId" + registerBean.openId);
                }
            }

            @Override
            public void onFailed(String code, String desc) {
                log(desc);
            }
        }));
    }

    /**
     * 初始化第三方登录
     */
    public Platform createPlatform(String platName) {
        // SSO is switched off and showUser(null) starts the user-info request. The outcome reaches
        // whichever PlatformActionListener is attached.
        Platform plat = ShareSDK.getPlatform(platName);
        plat.SSOSetting(false);
        plat.showUser(null);
        return plat;
    }

    private void log(String msg) {
        // Logs under the tag "DBTLogin" through UserApp.
        UserApp.LogD("DBTLogin", msg);
    }

    /**
     * This is the agreement state read by all four login buttons and written by the checkbox
     * listener.
     */
    private boolean checkBoxSelected;

}
