/*
 * Acts as the process-wide application object: it holds user and global parameter maps, reads and
 * writes key-value data in SharedPreferences, gathers device, package and manifest meta-data
 * values, and offers dialog, toast and activity-launch helpers. Startup runs onCreate, then
 * initApp, then doInitAppInMainProcess, but only in the main process; that last step registers the
 * foreground/background callbacks and sets the log switch. onAppStart later runs a one-time block
 * of helper startup calls, and doAppExit clears saved global params and ends the process. Static
 * helpers reach the live instance through curApp(), so most of them assume it returns non-null.
 */
package com.weltaria.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.weltaria.common.ct.CtUrlParser;
import com.weltaria.common.utils.AppRuntimeCancelException;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.MacAddress;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserApp extends Application {

    final static String TAG = "com.weltaria.common.UserApp";
    
    final static String WELTARIA_KEY = "WELTARIA_KEY";
    final static String CHANNEL_KEY = "UMENG_CHANNEL";
    final static String CHANNEL_ID_KEY = "UMENG_CHANNEL_ID";
    final static String VERTYPE_KEY = "APPVER_TYPE";
    final static String FINDPWD_HINT_PARAM = "FINDPWD_HINT";

    /**
     * isDebugVersion returns the negation of this flag. With the default true, LogD and LogE print
     * only when showLog is set, and isEmulator counts an attached debugger as a hit.
     */
    protected static boolean IS_PRO_MODE = true;
    /**
     * Set once, from getLogSwitch in doInitAppInMainProcess; until then only debug builds print
     * logs.
     */
    private static boolean showLog = false;

    /**
     * Set by doAppExit. onAppStart re-runs initApp while it is set and then clears it; the static
     * isAppExited reports true when curApp() is null.
     */
    protected boolean appExited = false;
    /**
     * Guards the one-time startup block in onAppStart. setMainAct also sets it, so if setMainAct
     * runs before onAppStart, that block's helper calls are skipped.
     */
    protected boolean appStarted = false;

    /**
     * The instance getters and setters open "APP_PARAM" lazily while this is null. setAppParams
     * can point them at another store, but the static overloads always open "APP_PARAM". doAppExit
     * nulls it.
     */
    protected SharedPreferences app_params;
    protected Context mainActivity = null;

    /**
     * Keys are upper-case names. updateUserInfo only overwrites keys already present, so
     * initDefUserProps or restoreUserInfo decide which keys can change.
     */
    protected Map<String, Object> userProps = new HashMap<String, Object>();
    /**
     * Held only in memory. saveGParamMap persists just the String, Character, StringBuffer and
     * Number values.
     */
    protected Map<String, Object> globalParams = new HashMap<String, Object>();
    protected List<CtUrlParser> urlParsers = new ArrayList<CtUrlParser>();
    protected Map<String, String> actParsers = new HashMap<String, String>();

    /**
     * Makes restoreAppInfo run at most once per instance.
     */
    protected boolean isRestored = false;

    public boolean checkEmulator = false;

    protected boolean isGameApp = true;

    private ExecutorService cachedThreadPool;

    /**
     * One shared Toast. showToastEx reuses it, changing its text and duration each time instead of
     * creating a new toast per message.
     */
    protected static Toast toast = null;

    /**
     * Class name of the last activity passed to onResume; stays "" until the first call.
     */
    public static String lastActName = "";

    /**
     * Casts the result of UserAppEnv's jniCall with code "0" and ctx. Callers such as
     * isAppStarted, isAppExited and showToastEx treat a null result as no running app.
     */
    public static UserApp curApp(Context ctx) {
        return (UserApp) UserAppEnv.getAppEnv().jniCall("0", ctx);
    }

    public static UserApp curApp() {
        return curApp(null);
    }

    public void setAppParams(SharedPreferences params) {
        app_params = params;
    }

    /**
     * Written only by the lifecycle callbacks registered in doInitAppInMainProcess; false until
     * the last started activity stops.
     */
    private static boolean isBackground = false;

    public static boolean isBackground() {
        return isBackground;
    }

    @Override
    public void onCreate() {
        LogD("app create");
        super.onCreate();
        // The crash handler is registered before initApp, so it is already in place while
        // initialization runs.
        AppExceptionHandler crashHandler = AppExceptionHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
        
        initApp();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 此处用反射做兼容
        try {
            // MultiDex is looked up by name, so this runs with or without that library present.
            // Any failure (missing class or method, or an invoke error) is logged and ignored.
            Class<?> MultiDex= Class.forName("android.support.multidex.MultiDex");
            Method method= MultiDex.getMethod("install",Context.class);
            method.invoke(null,this);
        } catch (Exception e) {
            LogD("没有导入分包jar");
        }
    }

    @Override
    public void onLowMemory() {
        LogD("mem low");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        LogD("app term");
        // doAppExit clears the saved global params and calls System.exit(0).
        doAppExit();
        super.onTerminate();
    }

    public void onAppStart() {
        // After doAppExit has flagged an exit, initialization is done again. appExited is cleared
        // at the end whether or not the startup block ran.
        if (appExited) initApp();
        if (!appStarted) {
            LogD("app on start...");
            // The debug mode is set before the other helper calls. The statistics helper gets the
            // shared pool from getThreadPool, which creates it here if nothing has asked for it
            // earlier.
            BaseActivityHelper.setDebugMode(isDebugVersion());
            BaseActivityHelper.syncFeedback(this);
            BaseActivityHelper.updateOnlineConfig(this);
            BaseActivityHelper.initServerURL(this);
            BaseActivityHelper.startPushServices(this);
            BaseActivityHelper.initStatistics(this, getThreadPool());
            appStarted = true;
            LogD("app started...");
        }
        appExited = false;
    }

    public void onResume(Activity act) {
        // A null act leaves lastActName unchanged.
        if (act != null) lastActName = act.getClass().getName();
    }

    public void onAppError(String err) {
        BaseActivityHelper.reportError(this, err);
    }

    /**
     * onCreate and onAppStart can both call this; synchronized keeps two initializations from
     * overlapping.
     */
    public synchronized void initApp() {
        LogD("app init...");

        // getProcessName returns null when the process list is unavailable or has no match.
        // equals(null) is false, so initialization is skipped then, as it is in any process whose
        // name differs from the package name.
        String curProcessName = getProcessName(this, android.os.Process.myPid());

        // 只在主进程中初始化
        if (getAppPkgName(this).equals(curProcessName)) {
            doInitAppInMainProcess();
        }
    }

    public void doInitAppInMainProcess() {
        LogD("app init ex...");
        // UserAppEnv.appContext is assigned first, before the lifecycle registration and the
        // helper calls below.
        UserAppEnv.appContext = this;
        registerActivityLifecycleCallbacks(); // 添加app 监听状态值 isBackground
        UserAppEnv.getAppEnv().jniCall("1", "1");
        BaseActivityHelper.uploadDownAndOpenInThread();
        UserAppHelperTemplate.getInstance().init(this);
        BaseActivityHelper.initBuglyStatic(this);
        // getLogSwitch reads the app key through curApp(), so it runs after the UserAppEnv setup
        // above. LogD calls before this line print only in debug builds.
        showLog=getLogSwitch();
        // The toast is created with the application context, so later showToastEx calls from any
        // screen reuse it.
        toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
        LogD("app init ex End...");

    }
    
    /**
     * Linear scan of the running processes for pid. Example: pid 1234 with an entry {pid 1234,
     * "com.x"} returns "com.x"; no list or no match returns null.
     */
    public static String getProcessName(Context cxt, int pid) {
        String processName = null;
        ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
        if (runningApps == null) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
                break;
            }
        }
        return processName;
    }

    private void mainActInit() {
    }

    // 设置全局应用入口
    public void setMainAct(Context mainAct) {
        // Marks the app started without running onAppStart's startup helpers.
        if (!appStarted) {
            LogD("app started...");
            appStarted = true;
        }
        mainActivity = mainAct;
        mainActInit();

    }

    // 获得全局应用入口
    public Context getMainAct() {
        return mainActivity;
    }

    public static boolean isAppStarted() {
        // A null curApp() yields false, meaning not started.
        return ((curApp() == null) ? false : curApp().appStarted);
    }

    public static boolean isAppExited() {
        return ((curApp() == null) ? true : curApp().appExited);
    }

    public void doAppExit() {
        LogD("app exit..");
        // Only the GPARAM_DATA store is cleared; USER_INFO and APP_PARAM keep their data. The
        // process then ends in System.exit(0), so no caller code after doAppExit runs.
        clearSaveAppInfo();
        appExited = true;
        app_params = null;
        BaseActivityHelper.onKillProcess(this);
        System.exit(0);
    }

    public void initDefUserProps() {
        // Replaces all props with three defaults. USERID starts as the Integer 0.
        userProps.clear();
        userProps.put("USERID", 0);
        userProps.put("USERNAME", "guest");
        userProps.put("REALNAME", "游客");
    }

    public Map<String, Object> getUserProps() {
        return userProps;
    }

    public void saveUserInfo() {
        SharedPreferences user_sp = getSharedPreferences("USER_INFO",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = user_sp.edit();
        // Each value is stored as a String, and null becomes "". restoreUserInfo reads them back
        // as Strings, so USERID comes back as a String, not an Integer. commit writes
        // synchronously on the calling thread.
        for (String k : userProps.keySet()) {
            String v = TypeUtil.ObjectToString(userProps.get(k));
            v = (v == null) ? "" : v;
            ed.putString(k, v);
        }
        ed.commit();
    }

    public void updateUserInfo(Map<String, Object> data) {
        // A null or empty map changes nothing.
        if (data == null || data.isEmpty())
            return;
        for (String k : data.keySet()) {
            // Example: {"userId": 7} sets "USERID" to 7, while {"email": "x"} is dropped unless
            // "EMAIL" is already a key. Upper-casing uses the default locale.
            if (userProps.containsKey(k.toUpperCase())) {
                userProps.put(k.toUpperCase(), data.get(k));
            }
        }
    }

    // 初始化全局参数
    public void initGlobalParams() {
        globalParams.clear();
    }

    // 获得全局参数Name(string)
    public String getGParamValue(String name) {
        // Returns whatever TypeUtil.ObjectToString gives for the stored value, including for a
        // name that is absent (a null value).
        return (TypeUtil.ObjectToString(globalParams.get(name)));
    }

    // 获得全局参数Name(Object)
    public Object getGParamObject(String name) {
        return globalParams.get(name);
    }

    // 删除全局参数Name
    public void removeGParam(String name) {
        globalParams.remove(name);
    }

    // 设置全局参数
    public void setGParamValue(String name, Object val) {
        globalParams.put(name, val);
    }

    // 获得全局参数表
    public Map<String, Object> getGParamMap() {
        // Returns the field itself, so changes made by the caller act directly on the global
        // params.
        return globalParams;
    }

    // 保存全局参数表
    public void saveGParamMap() {
        SharedPreferences gparam_sp = getSharedPreferences("GPARAM_DATA",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = gparam_sp.edit();
        for (String k : globalParams.keySet()) {
            Object o = globalParams.get(k);
            // Example: an Integer 5 is saved as "5" and restored as the String "5", while a Map or
            // StringBuilder value is skipped. commit makes the write synchronous.
            if (!(o instanceof String) && !(o instanceof Character)
                    && !(o instanceof StringBuffer) && !(o instanceof Number))
                continue;
            String v = TypeUtil.ObjectToString(o);
            v = (v == null) ? "" : v;
            ed.putString(k, v);
        }
        ed.commit();
    }

    // 获得本地参数String值(静态)
    public static String getSharePrefParamValue(Context ctx, String name, String defValue) {
        // The static variants always open "APP_PARAM", ignoring any store set through
        // setAppParams.
        SharedPreferences app_params = ctx.getSharedPreferences("APP_PARAM",
                Context.MODE_PRIVATE);
        return app_params.getString(name, defValue);
    }

    // 获得本地参数String值
    public String getSharePrefParamValue(String name, String defValue) {
        // Opens the default store on first use, or again after doAppExit nulled it.
        if (app_params == null)
            app_params = getSharedPreferences("APP_PARAM",
                    Context.MODE_PRIVATE);
        return app_params.getString(name, defValue);
    }

    // 获得本地参数Int值
    public int getSharePrefParamIntValue(String name, int defValue) {
        if (app_params == null)
            app_params = getSharedPreferences("APP_PARAM",
                    Context.MODE_PRIVATE);
        return app_params.getInt(name, defValue);
    }

    // 获得本地参数Boolean值
    public boolean getSharePrefParamBooleanValue(String name, boolean defValue) {
        if (app_params == null)
            app_params = getSharedPreferences("APP_PARAM",
                    Context.MODE_PRIVATE);
        return app_params.getBoolean(name, defValue);
    }

    // 设置本地参数String值(静态)
    public static void setSharePrefParamValue(Context ctx, String name, String value) {
        SharedPreferences app_params = ctx.getSharedPreferences("APP_PARAM",
                Context.MODE_PRIVATE);
        // commit writes synchronously; its boolean result is ignored.
        app_params.edit().putString(name, value).commit();
    }

    // 设置本地参数String值
    public void setSharePrefParamValue(String name, String value) {
        if (app_params == null)
            app_params = getSharedPreferences("APP_PARAM",
                    Context.MODE_PRIVATE);
        app_params.edit().putString(name, value).commit();
    }

    // 设置本地参数Int值
    public void setSharePrefParamIntValue(String name, int value) {
        if (app_params == null)
            app_params = getSharedPreferences("APP_PARAM",
                    Context.MODE_PRIVATE);
        app_params.edit().putInt(name, value).commit();
    }

    // 设置本地参数Boolean值
    public void setSharePrefParamBooleanValue(String name, boolean value) {
        if (app_params == null)
            app_params = getSharedPreferences("APP_PARAM",
                    Context.MODE_PRIVATE);
        app_params.edit().putBoolean(name, value).commit();
    }

    // 删除本地参数对应值
    public void removeSharePrefParam(String name) {
        if (app_params == null)
            app_params = getSharedPreferences("APP_PARAM",
                    Context.MODE_PRIVATE);
        app_params.edit().remove(name).commit();
    }

    // 删除本地参数对应值
    public static void removeSharePrefParam(Context ctx, String name) {
        SharedPreferences app_params = ctx.getSharedPreferences("APP_PARAM",
                Context.MODE_PRIVATE);
        app_params.edit().remove(name).commit();
    }

    // 判断对应返回值是否是用户中断异常
    public static boolean isTaskCancelMessage(Object res) {
        // A null result also counts as cancellation, as do both cancel exception types.
        return res == null
                || (res instanceof AppRuntimeCancelException || res instanceof InterruptedException);
    }

    public static void showMessage(Context ctx, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The title is omitted when null or empty. The single "确定" button just dismisses the
        // dialog.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showMessage2(Context ctx, String title, String message,
                                    String posBtnName, DialogInterface.OnClickListener posListener,
                                    DialogInterface.OnClickListener neutralListener) {
        AlertDialog.Builder builder;
        // Lollipop and later use the Material light alert theme; older versions fall back to the
        // default builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ctx);
        }
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);
        // Not cancelable, so the back key and taps outside don't close it; only its buttons do.
        builder.setCancelable(false);
        // The positive button appears only when there is a message and a listener. The neutral
        // "取消" button is always added, and with a null listener it just dismisses.
        if (!TextUtils.isEmpty(message)) {
            if (posListener != null)
                builder.setPositiveButton(posBtnName, posListener);
        }
        builder.setNeutralButton("取消", neutralListener);
        builder.create().show();
    }

    public static void showToast(Context context, String message) {
        showToastEx(context, message, false);
    }

    public static void showToast(String message) {
        showToastEx(null, message, false);
    }

    public static void showToastEx(Context context, String message, boolean isLong) {
        // A null context falls back to curApp(). If there is still no context, nothing is shown.
        if (context == null) {
            context = curApp(null);
        }
        if (context != null) {
            int duration = (isLong) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            // Created with the first context given when no toast exists yet; after that it is
            // reused, with its text and duration replaced on each call.
            if (toast == null)
                toast = Toast.makeText(context, null, duration);
            toast.setText(message);
            toast.setDuration(duration);
            toast.show();
        }
    }

    public static void showToastLong(Context context, String message) {
        showToastEx(context, message, true);
    }

    public static void showToastLong(String message) {
        showToastEx(null, message, true);
    }

    /**
     * The worker thread needs its own Looper for the toast to be shown; the Looper quits once the
     * toast's time is over, which ends the thread.
     */
    public static void showToastInThread(final Context context,
                                         final String message, final boolean isLong) {
        new Thread() {
            public void run() {
                Looper.prepare();
                showToastEx(context, message, isLong);
                // quitSafely lets messages already due run before the loop stops; Looper.loop()
                // then returns and run() ends the thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Looper.myLooper().quitSafely();
                    }
                }, isLong ? 3500 : 2000);
                Looper.loop();
            }
        }.start();
    }

    /**
     * ctx must be an Activity. The casts below run after the new activity has been launched, so
     * any other context throws ClassCastException only then. When isFinish is set, the slide
     * transition is applied after finish.
     */
    public static void startActivity(Context ctx, Class<?> nextClass, boolean isFinish, Bundle bundle) {
        Intent intent = new Intent(ctx, nextClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ctx.startActivity(intent);
        if (isFinish)
            ((Activity) ctx).finish();
        ((Activity) ctx).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void startActivityForResult(Context ctx, Class<?> nextClass,
                                              boolean isFinish, Bundle bundle) {
        Intent intent = new Intent(ctx, nextClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) ctx).startActivityForResult(intent, 0);
        if (isFinish)
            ((Activity) ctx).finish();
    }

    public static boolean isDebugVersion() {
        return !IS_PRO_MODE;
    }

    public static boolean isDevVersion() {
        boolean ret = false;
        try {
            String pkgname = getAppPkgName(null);
            // Reads the static DEBUG field of <package>.BuildConfig by reflection, using
            // curApp()'s package name. Any failure (no class, no field, no app) leaves false.
            Class<?> cls = Class.forName(pkgname + ".BuildConfig");
            Field field = cls.getField("DEBUG");
            Object objdata = field.get(cls);
            ret = (Boolean) objdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String TAG, String msg) {
        // Prints when the build is a debug build or the Downloads file enabled showLog.
        if (UserApp.isDebugVersion() || showLog)
            Log.e(TAG, msg);
    }

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        if (UserApp.isDebugVersion() || showLog)
            Log.d(tag, msg);
    }

    public static String getDeviceId(boolean checkDev) {
        // A stored id is returned as is; the derivation below runs only while the stored value is
        // empty.
        String devid = curApp().getSharePrefParamValue("DBT_DEVICEID", "");
        if (devid == null || devid.length() <= 0) {
            String androidId = UserApp.getAndroidId();
            try {
                if (androidId == null || androidId.length() == 0) {
                    throw new AppRuntimeException("错误：不支持的设备");
                }
                // One specific ANDROID_ID value switches to the telephony device ID; any other
                // ANDROID_ID is hashed into a name-based (MD5, version 3) UUID, so the same input
                // always gives the same id.
                if (!"9774d56d682e549c".equals(androidId)) {
                    devid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"))
                        .toString();
                } else {
                    final String PID = ((TelephonyManager) curApp()
                        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    // A null or empty telephony ID leaves devid as "". With checkDev the process
                    // is killed below; otherwise "" is stored, and the next call derives the id
                    // again.
                    if (PID != null && PID.length() > 0) {
                        devid = UUID.nameUUIDFromBytes(PID.getBytes("UTF-8"))
                            .toString();
                    }
                }

            } catch (Exception e) {
                if (UserApp.isDebugVersion())
                    e.printStackTrace();
                // Any failure, including an empty ANDROID_ID: with checkDev a toast is shown and
                // the process is killed; otherwise a random UUID is used and persisted, so later
                // calls return that same value.
                if (checkDev) {
                    showToast("错误：不支持的设备");
                    killProcess();
                } else {
                    devid = UUID.randomUUID().toString();
                }
            }
            if (checkDev && (devid == null || devid.length() == 0)) {
                showToast("错误：不支持的设备");
                killProcess();
            }
            curApp().setSharePrefParamValue("DBT_DEVICEID", devid);
        }
        return devid;
    }

    public static String getUUID() {
        // A random UUID is made on the first call and stored under DBT_UUID, so later calls return
        // it.
        String uuid = curApp().getSharePrefParamValue("DBT_UUID", "");
        if (uuid == null || uuid.length() <= 0) {
            uuid = UUID.randomUUID().toString();
            curApp().setSharePrefParamValue("DBT_UUID", uuid);
        }
        return uuid;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getPhoneInfo() {
        String phoneNumber = "";
        TelephonyManager telephonyManager = (TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE);
        String spName = "";
        String IMSI = "";
        try {
            // Telephony failures, such as a SecurityException when phone permission is missing,
            // are swallowed, leaving the phone number and IMSI as "".
            if (telephonyManager.getLine1Number() != null) {
                phoneNumber = telephonyManager.getLine1Number();
            }
            IMSI = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(IMSI)) {
            // IMSI号前面3位460是国家，紧接着后面2位
            // 00 02是中国移动，01是中国联通，03是中国电信。
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                spName = "China Mobile";
            } else if (IMSI.startsWith("46001")) {
                spName = "China Unicom";
            } else if (IMSI.startsWith("46003")) {
                spName = "China Telecom";
            }
        }
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        String cpu_abi = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpu_abi = String.format("%s,%s", Build.CPU_ABI, Build.CPU_ABI2);
        } else {
            // ABIs are joined with commas; for example {"arm64-v8a","armeabi-v7a"} becomes
            // "arm64-v8a,armeabi-v7a". Before Lollipop the two legacy fields are used, and an
            // empty second one gives a trailing comma.
            for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                if (i == 0)
                    cpu_abi = Build.SUPPORTED_ABIS[i];
                else
                    cpu_abi = cpu_abi + "," + Build.SUPPORTED_ABIS[i];
            }

        }
        // Output is comma-separated KEY:value pairs. CPU_ABI's value itself can contain commas, so
        // a consumer can't split on commas alone to recover the pairs.
        String ret = String.format("ANDROID:%s,MANUFACTURER:%s,BRAND:%s,BOARD:%s," +
                        "MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s," +
                        "DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s," +
                        "TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%s,RELEASE:%s,"
                        + "INCREMENTAL:%s,PhoneNo:%s,IMSI:%s,SP:%s",
                android_id,
                Build.MANUFACTURER, Build.BRAND, Build.BOARD,
                Build.MODEL, Build.PRODUCT, Build.DISPLAY,
                Build.HARDWARE, cpu_abi, Build.DEVICE,
                Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST,
                Build.getRadioVersion(), Build.TAGS, Build.TIME,
                Build.TYPE, Build.USER, Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, phoneNumber, IMSI, spName);
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getPhoneInfo2() {
        TelephonyManager telephonyManager = (TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE);
        String spName = "";
        String IMSI = "";
        try {
            IMSI = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(IMSI)) {
            // IMSI号前面3位460是国家，紧接着后面2位
            // 00 02是中国移动，01是中国联通，03是中国电信。
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                spName = "China Mobile";
            } else if (IMSI.startsWith("46001")) {
                spName = "China Unicom";
            } else if (IMSI.startsWith("46003")) {
                spName = "China Telecom";
            }
        }
        String cpu_abi = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpu_abi = String.format("%s,%s", Build.CPU_ABI, Build.CPU_ABI2);
        } else {
            for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                if (i == 0)
                    cpu_abi = Build.SUPPORTED_ABIS[i];
                else
                    cpu_abi = cpu_abi + "," + Build.SUPPORTED_ABIS[i];
            }

        }
        // Unlike getPhoneInfo, this omits ANDROID_ID, the phone number and the IMSI, formats SDK
        // with %d and appends the default locale as LANG.
        String ret = String.format("MANUFACTURER:%s,BRAND:%s,BOARD:%s," +
                        "MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s," +
                        "DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s," +
                        "TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%d,RELEASE:%s,"
                        + "INCREMENTAL:%s,SP:%s,LANG:%s",
                Build.MANUFACTURER, Build.BRAND, Build.BOARD,
                Build.MODEL, Build.PRODUCT, Build.DISPLAY,
                Build.HARDWARE, cpu_abi, Build.DEVICE,
                Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST,
                Build.getRadioVersion(), Build.TAGS, Build.TIME,
                Build.TYPE, Build.USER, Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, spName, getOsLanguage(null));
        return ret;
    }

    public static String getPhoneNo() {
        String phoneNumber = "";
        TelephonyManager telephonyManager = (TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any exception leaves "", the same result as a null line number.
            if (telephonyManager.getLine1Number() != null) {
                phoneNumber = telephonyManager.getLine1Number();
            }
        } catch (Exception e) {
        }
        return phoneNumber;
    }


    @Deprecated
    public static String getLocalMacAddress() {
        String mac = "";
        try {
            // Reads wlan0's address through a shell cat; the first output line, trimmed, is used.
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = input.readLine();
            if (line != null)
                mac = line.trim();
            input.close();
            pp.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (null == mac || "".equals(mac)) {
                // Fallback to eth0, upper-cased and cut to 17 characters, the length of
                // "AA:BB:CC:DD:EE:FF". Shorter content makes substring throw; that is caught and
                // mac stays "".
                mac = loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    public static String getLocalMacAddress(Context ctx) {
        Context mCtx = ctx;
        if (mCtx == null)
            mCtx = curApp();
        // Delegates to MacAddress with ctx or the application; returns "" when neither exists.
        return (mCtx != null) ? MacAddress.getMac(mCtx) : "";
    }

    private static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads up to 4096 chars per call and appends them until read returns -1 at end of file.
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        reader.close();
        return builder.toString();
    }

    public static String getAndroidId() {
        String id = "";
        try {
            id = Settings.Secure.getString(curApp().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // null becomes "", so callers can call length() without a check; the same holds for the
        // three id getters below.
        if (id == null)
            id = "";
        return id;
    }

    public static String getCpuId() {
        String id = "";
        try {
            id = Build.SERIAL;
        } catch (Exception e) {
        }
        if (id == null)
            id = "";
        return id;
    }

    public static String getIMEI() {
        String id = "";
        try {
            id = ((TelephonyManager) curApp().getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        if (id == null)
            id = "";
        return id;
    }

    public static String getIMSI() {
        String id = "";
        try {
            id = ((TelephonyManager) curApp().getSystemService(
                    Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
        }
        if (id == null)
            id = "";
        return id;
    }

    // 获得当前的应用包信息
    public static String getInstallInfo() {
        // Builds a comma list of non-system packages other than this one, e.g. "pkg.a,pkg.b". An
        // exception partway through returns the part built so far.
        String installs = "";
        try {
            List<PackageInfo> packageInfos = curApp().getPackageManager()
                    .getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String myPkgName = curApp().getPackageName();
                    if (!myPkgName.equals(packageInfo.packageName)) {
                        if (installs.isEmpty())
                            installs = packageInfo.packageName;
                        else
                            installs += "," + packageInfo.packageName;
                    }
                }
            }
        } catch (Exception e) {
            LogD("===============获取应用包信息失败");
        }
        return installs;
    }

    // 检查当前系统是否为Root
    public static boolean isRootSystem() {
        // The allowCheckRoot constant (default true) can switch the check off, and then the result
        // is always false.
        boolean allowCheckRoot = ContantReader.getAdsContantValueBool(
                "allowCheckRoot", true);
        if (!allowCheckRoot)
            return false;
        // True as soon as an "su" file exists in any of the five directories. An exception from
        // exists() stops the search and leads to false.
        String[] kSuSearchPaths = {"/system/bin/", "/system/xbin/",
                "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < kSuSearchPaths.length; i++) {
                File f = new File(kSuSearchPaths[i] + "su");
                if (f != null) {
                    try {
                        if (f.exists())
                            return true;
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 获得操作系统版本值
    public static String getOsVersion(Context ctx) {
        // ctx is unused; returns SDK_INT as a string, e.g. "28".
        return TypeUtil.ObjectToString(Build.VERSION.SDK_INT);
    }

    // 获得操作系统语言环境
    public static String getOsLanguage(Context ctx) {
        return Locale.getDefault().toString();
    }

    // 获得应用语言环境
    public static String getAppLanguage(Context ctx) {
        String language = getOsLanguage(ctx);
        // Examples: "zh" and "zh_CN" give "zh_CN"; "zh_TW" and "zh_HK" give "zh_TW"; "en_US" gives
        // "".
        if ("zh".equals(language) || "zh_CN".equals(language)) { // 简体中文
            language = "zh_CN";
        } else if ("zh_TW".equals(language) || "zh_HK".equals(language)) { // 繁体中文
            language = "zh_TW";
        } else { // 其它语言
            language = "";
        }
        return language;
    }

    // 判断安装应用，是否能引导开机启动
    public static Boolean canReceiverBootStart(Context ctx, String receiverName) {
        return isReceiverEnable(ctx, receiverName,
                Intent.ACTION_BOOT_COMPLETED);
    }

    // 判断安装应用是否开启广播接收
    public static Boolean isReceiverEnable(Context ctx, String receiverName,
                                           String action) {
        Context mCtx = ctx;
        if (mCtx == null)
            mCtx = curApp();
        PackageManager packageManager = mCtx.getPackageManager();
        Intent intent = new Intent(action, null);
        // Queries every installed receiver for the action and matches on class name only, so a
        // same-named receiver in another package also returns true.
        List<ResolveInfo> appsList = packageManager.queryBroadcastReceivers(
                intent, 0);
        for (ResolveInfo info : appsList) {
            if (info.activityInfo != null
                    && info.activityInfo.name.equals(receiverName)) {
                return true;
            }
        }
        return false;
    }

    // 获得当前的应用版本值(名字)
    public static String getVersionName(Context ctx) {
        String version = "";
        if (ctx == null)
            ctx = curApp();
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packInfo;
        try {
            // If package info is missing, "" is returned here and -1 from getVersionCode.
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    // 获得当前的应用包名
    public static String getAppPkgName(Context ctx) {
        Context mCtx = ctx;
        if (mCtx == null)
            mCtx = curApp();
        ApplicationInfo applicationInfo = mCtx.getApplicationInfo();

        return applicationInfo.packageName;
    }

    // 获得当前的应用版本值(代码)
    public static int getVersionCode(Context ctx) {
        int version = -1;
        if (ctx == null)
            ctx = curApp();
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    // 获得当前的数据版本值
    public static String getDataVersion() {
        return curApp().getString(R.string.data_ver);
    }

    // 获得当前的应用类型
    public static String getAppType() {
        return curApp().getString(R.string.app_type);
    }

    // 获得当前的应用版本类型
    public static String getAppVerType() {
        Context ctx = curApp();
        String s = "";
        try {
            ApplicationInfo appInfo = ctx
                    .getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Meta-data is tried as a string, then a positive int, then a positive long. A value
            // that is absent, zero, negative or of another type gives "". A null metaData throws,
            // which is caught, also giving "".
            if (appInfo.metaData.getString(VERTYPE_KEY) != null) {
                s = appInfo.metaData.getString(VERTYPE_KEY);
            } else if (appInfo.metaData.getInt(VERTYPE_KEY) > 0) {
                s = String
                        .format("%d", appInfo.metaData.getInt(VERTYPE_KEY));
            } else if (appInfo.metaData.getLong(VERTYPE_KEY) > 0) {
                s = TypeUtil.ObjectToString(appInfo.metaData
                        .getLong(VERTYPE_KEY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static boolean isFirstStartVer(Context ctx) {
        Context mCtx = ctx;
        if (mCtx == null)
            mCtx = curApp();
        String curVersion = getVersionName(mCtx);
        String lastVersion = curApp().getSharePrefParamValue("LAST_USE_VERSION", "");
        // True on the very first run (stored "") and after any version-name change. setLastVer
        // records the current version, so callers check this first and call setLastVer afterwards.
        return !curVersion.equals(lastVersion);
    }

    public static void setLastVer(Context ctx) {
        Context mCtx = ctx;
        if (mCtx == null)
            mCtx = curApp();
        String curVersion = getVersionName(mCtx);
        curApp().setSharePrefParamValue("LAST_USE_VERSION", curVersion);
    }

    public boolean isEmulator(Context ctx) {
        try {
            String android_id = "";
            try {
                android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperatorName();
            // 不带自启动权限的情况下，没有手机 没有权限时
            boolean inEmulator = TextUtils.isEmpty(android_id);
            if (inEmulator) {
                BaseActivityHelper.reportError(ctx, "测试到模拟器了,原因:1");
            } else {
                // 常规方式，根据相关手机设备判断
                inEmulator = "google_sdk".equals(Build.PRODUCT)
                        || "sdk".equals(Build.PRODUCT)
                        || "generic".equals(Build.BOARD)
                        || "goldfish".equals(Build.HARDWARE)
                        || "generic".equals(Build.VERSION.CODENAME)
                        || "sdk".equals(Build.MODEL)
                        || Build.MODEL.contains("Android SDK built for x86");
                if (inEmulator) {
                    BaseActivityHelper
                            .reportError(
                                    ctx,
                                    String.format(
                                            "测试到模拟器了,原因:2 %s,%s,%s,%s,%s,%s,%s",
                                            Build.PRODUCT, Build.BOARD,
                                            Build.BRAND, Build.DEVICE,
                                            Build.MODEL, Build.HARDWARE,
                                            Build.VERSION.CODENAME));
                } else {
                    // 判断有无 启动调试
                    inEmulator = Debug.isDebuggerConnected()
                            && !UserApp.isDebugVersion();
                    if (inEmulator) {
                        BaseActivityHelper.reportError(ctx, "测试到模拟器了,原因:3");
                    } else {
                        // 通过运营商 得到信息
                        inEmulator = "Android".equalsIgnoreCase(networkOperator);
                        if (inEmulator) {
                            BaseActivityHelper.reportError(ctx, "测试到模拟器了,原因:5");
                        }
                    }
                }
            }
            return inEmulator;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    boolean isRunningInEmualtor() {
        Process process = null;
        DataOutputStream os = null;
        try {
            // Runs getprop and parses the first output line. "1" gives true; "0" gives false, and
            // empty or non-numeric output throws, which also gives false.
            process = Runtime.getRuntime().exec("getprop ro.kernel.qemu");
            os = new DataOutputStream(process.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), "GBK"));
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            if (Integer.valueOf(in.readLine()) == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
            LogD("com.droider.checkqemu", "run finally");
        }

    }

    public static boolean checkInstallPkg(Context ctx, String pkgname) {
        boolean installed = false;
        Context mCtx = ctx;
        if (mCtx == null)
            mCtx = curApp();
        PackageManager packageManager = mCtx.getPackageManager();
        try {
            // NameNotFoundException means not installed and gives false. Other exceptions pass to
            // the caller.
            packageManager.getPackageInfo(pkgname, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    public boolean doOpenApp(String pkgName) {
        boolean opened = false;
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed shows the no_app toast and returns false.
            showToast(getString(R.string.no_app));
            e.printStackTrace();
            return opened;
        }
        try {

            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            // Lists the package's launcher activities and uses the first one. An empty list makes
            // next() throw; the catch below then shows the error toast and false is returned.
            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK is needed because startActivity runs on the Application context, not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(packageName, className);

                intent.setComponent(cn);
                startActivity(intent);
                opened = true;
            }
        } catch (Exception e) {
            showToastInThread(this, "启动程序出现错误", false);
            e.printStackTrace();
        }

        return opened;
    }

    public void openApp(String pkgName) {
        doOpenApp(pkgName);
    }

    public List<CtUrlParser> getUrlParsers() {
        return urlParsers;
    }

    public Map<String, String> getActParsers() {
        return actParsers;
    }

    public void exitApp() {
        // A main entry of type MainAct or MainActGroup finishes through its own finishAct; any
        // other main entry is cast to Activity. Without a main entry, doAppExit ends the process
        // at once.
        if (mainActivity != null) {
            if (mainActivity instanceof MainAct) {
                ((MainAct) mainActivity).finishAct();
            } else if (mainActivity instanceof MainActGroup) {
                ((MainActGroup) mainActivity).finishAct();
            } else {
                ((Activity) mainActivity).finish();
            }
        } else {
            curApp().doAppExit();
        }
    }

    public void finishApp() {
        curApp().doAppExit();
        System.exit(0);
    }

    public static void killProcess() {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getAppKey() {
        String appkey = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // int keys are zero-padded to four digits, so 7 becomes "0007" and 12345 stays
            // "12345". Long values are not padded; zero, negative or absent values give "".
            if (appInfo.metaData.getString(WELTARIA_KEY) != null) {
                appkey = appInfo.metaData.getString(WELTARIA_KEY);
            } else if (appInfo.metaData.getInt(WELTARIA_KEY) > 0) {
                appkey = String
                        .format("%04d", appInfo.metaData.getInt(WELTARIA_KEY));
            } else if (appInfo.metaData.getLong(WELTARIA_KEY) > 0) {
                appkey = TypeUtil.ObjectToString(appInfo.metaData
                        .getLong(WELTARIA_KEY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appkey;
    }

    public String getAppChannel() {
        // A channel stored in APP_PARAM wins; the manifest is read only while none is stored.
        String s = getSharePrefParamValue(CHANNEL_KEY, "");
        if (s == null || s.isEmpty()) {

            try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                        getPackageName(), PackageManager.GET_META_DATA);
                String channel = TypeUtil.ObjectToString(appInfo.metaData.get(CHANNEL_KEY));
                if (channel != null && !channel.isEmpty()) { // 多渠道随机才有效
                    // "|" is escaped because split takes a regex. For "a|b|c", randomChannel false
                    // gives "a" with id 0, and true takes the index from CommonUtil.getRandom(0,
                    // 2). The channel and index are persisted, so later calls and getAppChannelId
                    // return the same values. Absent or empty meta-data stores nothing and is
                    // retried on the next call.
                    String[] channelArraty = channel.split("\\|");
                    int random = 0;
                    if (channelArraty.length == 1) {
                        s = channel;
                    } else {
                        boolean randomChannel = ContantReader
                                .getAdsContantValueBool("randomChannel", false);
                        if (randomChannel) {
                            random = CommonUtil.getRandom(0, channelArraty.length - 1);
                            s = channelArraty[random];
                        } else {
                            s = channelArraty[0];
                        }
                    }
                    setSharePrefParamValue(CHANNEL_KEY, s);
                    setSharePrefParamIntValue(CHANNEL_ID_KEY, random);
                    LogD(String.format("渠道(channel):%s", s));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public int getAppChannelId() {
        // 0 when no channel has been stored yet, for a single channel, or when the first entry was
        // taken.
        return getSharePrefParamIntValue(CHANNEL_ID_KEY, 0);
    }

    public static String getAppChannelStatic() {
        return curApp().getAppChannel();
    }

    public static int getAppChannelIdStatic() {
        return curApp().getAppChannelId();
    }

    public String getAndroidValue(String name) {
        String s = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.getString(name) != null) {
                s = appInfo.metaData.getString(name);
            } else if (appInfo.metaData.getInt(name) > 0) {
                s = String.format("%d", appInfo.metaData.getInt(name));
            } else if (appInfo.metaData.getLong(name) > 0) {
                s = TypeUtil.ObjectToString(appInfo.metaData.getLong(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getAndroidValueStatic(String name) {
        return curApp().getAndroidValue(name);
    }

    public void restoreUserInfo() {
        SharedPreferences user_sp = getSharedPreferences("USER_INFO",
                Context.MODE_PRIVATE);
        Map<String, Object> tmp = new HashMap<String, Object>();
        // Every value comes back as a String, since saveUserInfo wrote strings. putAll merges into
        // the current props: same keys are overwritten and other keys are kept.
        for (String k : user_sp.getAll().keySet()) {
            String v = user_sp.getString(k, "");
            tmp.put(k, v);
        }
        userProps.putAll(tmp);
    }

    public void restoreGParamMap() {
        SharedPreferences gparam_sp = getSharedPreferences("GPARAM_DATA",
                Context.MODE_PRIVATE);
        Map<String, Object> tmp = new HashMap<String, Object>();
        for (String k : gparam_sp.getAll().keySet()) {
            // Merged with putAll: existing entries with other keys stay, and same keys take the
            // saved String.
            String v = gparam_sp.getString(k, null);
            tmp.put(k, v);
        }
        globalParams.putAll(tmp);
    }

    public void clearSaveGParamMap() {
        SharedPreferences gparam_sp = getSharedPreferences("GPARAM_DATA",
                Context.MODE_PRIVATE);
        gparam_sp.edit().clear().commit();
    }

    public void saveAppInfo() {
        // isAppExited goes through curApp(), so nothing is saved after doAppExit or while curApp()
        // is null.
        if (!isAppExited()) {
            saveUserInfo();
            saveGParamMap(); // 保存全局参数值
            LogD("保存应用信息了");
        }
    }

    public void restoreAppInfo() {
        if (!isRestored) {
            restoreUserInfo();
            restoreGParamMap();
            isRestored = true;
            LogD("还原应用信息了");
        }
    }

    public void clearSaveAppInfo() {
        clearSaveGParamMap();
    }

    public void findPassword(Context ctx) {
        // The online-config hint wins; when it is null or empty, the bundled string resource is
        // shown.
        String findpwd_hint = BaseActivityHelper.getOnlineConfigParams(ctx, FINDPWD_HINT_PARAM);
        if (findpwd_hint == null || findpwd_hint.length() == 0)
            findpwd_hint = ctx.getString(R.string.findpwd_hint);
        showMessage(ctx, "提示", findpwd_hint);
    }

    public boolean isRestored() {
        return isRestored;
    }

    public boolean isGameApp() {
        return isGameApp;
    }

    public static String getMode() {
        return String.format("%s,%s,%s,%s", Build.MANUFACTURER,
                Build.PRODUCT, Build.BRAND, Build.MODEL);
    }

    public static String getOsVersion() {
        return String.format("%s,%s", Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE);
    }


    public static String getAppSecret(Context ctx) {
        String backString = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            String packname = getAppPkgName(ctx);
            PackageInfo packageInfo = pm.getPackageInfo(packname, PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Only the first signing certificate is hashed. Its MD5 becomes 32 lowercase hex
            // characters. A missing package gives "", and a digest failure gives null from digest.
            byte[] sigBytes = signs[0].toByteArray();
            backString = digest(sigBytes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return backString;
    }


    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f',};

    private static String digest(byte[] strTemp) {
        String s = null;
        try {

            //获取信息摘要 - 参数字符串的
            MessageDigest mdTemp = MessageDigest
                    .getInstance("MD5");

            //摘要更新
            mdTemp.update(strTemp);

            //获取摘要
            byte[] md = mdTemp.digest();

            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {  // 移位 输出字符串
                // Example: byte 0xAB (-85) is sign-extended to 0xFFFFFFAB; >>> 4 gives 0x0FFFFFFA
                // and & 0xf gives 0xA, so 'a'. The low nibble 0xB gives 'b', which yields "ab".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            return new String(str);
        } catch (Exception e) {
        }
        return s;
    }
    //读取 log 执行文件
    private static boolean getLogSwitch(){
        boolean bReadFile = false;
        // Logging turns on when ProductionApp.txt in public Downloads has any line that, trimmed,
        // equals this app's key. A missing file, a read error or no match leaves it off.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ProductionApp.txt");
        if (file.exists()) {
            try {

                BufferedReader read = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
                String line;
                String appKey = curApp().getAppKey();
                while ((line=read.readLine()) != null) {
                    if (appKey.equals(line.trim())) {
                        bReadFile = true;
                        break;
                    }
                }
                read.close();
            } catch (Exception e) {

            }
        }
        return bReadFile;
    }

    public ExecutorService getThreadPool() {
        // Created on first request; every later call returns the same pool.
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newCachedThreadPool();
        }
        return cachedThreadPool;
    }

    public static boolean isShowLog(){
        return UserApp.showLog;
    }

    private void registerActivityLifecycleCallbacks(){
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                LogD(TAG, activity + "onActivityStopped");
                // Counts started-but-not-stopped activities. Example: A starts (0→1, foreground),
                // B starts (1→2), A stops (2→1), B stops (1→0, background).
                count--;
                if(count == 0) {
                    // 切到后台
                    LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到后台  " + "lifecycle");
                    isBackground = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogD(TAG, activity + "onActivityStarted");
                // The flag flips to foreground only on the 0→1 step, before the increment.
                if(count == 0){
                    // 切到前台
                    LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  " + "lifecycle");
                    isBackground = false;
                }
                count++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogD(TAG, activity + "onActivitySaveInstanceState");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogD(TAG, activity + "onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogD(TAG, activity + "onActivityPaused");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogD(TAG, activity + "onActivityDestroyed");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogD(TAG, activity + "onActivityCreated");
            }
        });
    }

    /**
     * Shared by the two callbacks above; stays non-negative as long as each stop follows a start.
     */
    private int count = 0;
}
