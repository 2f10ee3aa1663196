/*
 * Keeps a set of remote configuration values for the app. A timer thread repeatedly fetches an
 * encrypted JSON document over HTTP with Volley, decrypts it, and stores its opsContents object in
 * SharedPreferences. Callers read single values through getConfigParams, which looks in an
 * in-memory map first, then in the stored JSON, then in the OnlineConfigAgent library, and caches
 * what it finds. init must run before any other call, since it sets the context, request queue,
 * timer and cache on the shared instance. Each updateOnlineConfig call replaces the running sync
 * task; a task retries every five seconds, and after a success or ten failures waits thirty
 * minutes before syncing again.
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.TypeUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 后台控制信息代理（在线参数）
 */
public class DBTOnlineConfigAgent {
    public static final String TAG = "OnlineParams";

    /**
     * Base hosts; getFullUrl picks one by the AppLocation constant.
     */
    public final static String webUrlBase = "https://ops.vendor.example";
    public final static String webUrlBase_foreign = "https://foreign.ops.vendor.example";

    /**
     * Path appended to either base host; the query string built in syncGetOnlineData follows it.
     */
    public final static String actionUrl = "/OpsServ/query.do";

    /**
     * Shared instance created lazily by instance(); init fills in its fields.
     */
    private static DBTOnlineConfigAgent instance;

    /**
     * java.util.Timer runs its tasks on one background thread, so the blocking network call in
     * SyncTask never runs on the caller's thread.
     */
    private Timer timer;
    /**
     * The currently scheduled sync task; startRun and clearRun replace or cancel it.
     */
    private SyncTask task;
    private RequestQueue requestQueue;

    private Context context;

    /**
     * Name of the SharedPreferences file; ONLINE_SP_KEY_JSON is the key under which the last
     * opsContents JSON is stored.
     */
    public static String ONLINE_SP_KEY_NAME = "onlineSp";
    public static String ONLINE_SP_KEY_JSON = "onlineJson";

    /**
     * Per-key results of getConfigParams; cleared when a sync stores new JSON, so later reads go
     * back to SharedPreferences.
     */
    private ConcurrentHashMap<String, String> cacheMap;    //为了减少频繁获取
    /**
     * Guards creation of the shared instance in instance().
     */
    private static final Object lock = new Object();

    //代理的构造方法
    private DBTOnlineConfigAgent() {
    }

    /**
     * Double-checked creation: the inner null check stops two threads that both saw null from each
     * making an instance.
     */
    public static DBTOnlineConfigAgent instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DBTOnlineConfigAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Convenience overload that builds a new Volley queue from the context.
     */
    public static DBTOnlineConfigAgent init(Context context) {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        return init(context, requestQueue);
    }

    /**
     * Sets all the state the other methods read, so it must come before updateOnlineConfig or
     * getConfigParams. It also asks the OnlineConfigAgent library to refresh its own values, which
     * getConfigParams uses as its last fallback.
     */
    public static DBTOnlineConfigAgent init(Context context, RequestQueue requestQueue) {
        instance = instance();
        instance.timer = new Timer("onlineSycTimer");
        instance.requestQueue = requestQueue;
        instance.context = context;
        instance.cacheMap = new ConcurrentHashMap<>();
        OnlineConfigAgent.getInstance().updateOnlineConfig(context);
        return instance;
    }

    /**
     * Empty strings make createRequstBean fall back to the manifest UMENG_APPKEY, the package
     * version name and the app channel.
     */
    public DBTOnlineConfigAgent updateOnlineConfig() {
        return updateOnlineConfig("", "", "");
    }

    public DBTOnlineConfigAgent updateOnlineConfig(String umengId, String chnl, String appVer) {
        // A delay of 0 runs the first sync at once on the timer thread; failed runs then repeat
        // every TRY_PERIOD.
        startRun(context, requestQueue, createRequstBean(context, umengId, chnl, appVer), 0, TRY_PERIOD);
        return instance();
    }

    /**
     * The map is sent as given; syncGetOnlineData sends an empty value for any of its expected
     * keys that are missing.
     */
    public DBTOnlineConfigAgent updateOnlineConfig(Context context, RequestQueue requestQueue, Map<String, String> requstBean) {
        startRun(context, requestQueue, requstBean, 0, TRY_PERIOD);
        return instance();
    }

    /**
     * 主动获取配置信息
     */
    public static String getConfigParams(String key) {
        // Stays empty if the stored JSON is absent, unparsable or lacks the key, which sends the
        // lookup on to OnlineConfigAgent.
        String keyValue = "";
        UserApp.LogD(TAG, "获取到数据 key：" + key);
        do {
            try {
                if (instance().cacheMap == null) {
                    instance().cacheMap = new ConcurrentHashMap<>();
                }
                // A cached value returns at once, even an empty one, so a key missing everywhere
                // reaches OnlineConfigAgent only once until the cache is cleared.
                if (instance().cacheMap.containsKey(key)) {
                    //1.缓存中先去取
                    keyValue = instance().cacheMap.get(key);
                    return keyValue;
                }
                //2.从SP中读取
                String jsonStr = getSharedPreferences(instance().context).getString(ONLINE_SP_KEY_JSON, "");
                // An empty string or "{}" holds no keys, so parsing is skipped.
                if (!TextUtils.isEmpty(jsonStr) && !"{}".equals(jsonStr)) {
                    UserApp.LogD(TAG, "获取SP数据:" + jsonStr);
                    JSONParser jParser = new JSONParser();
                    JSONObject jsonObj = (JSONObject) jParser.parse(jsonStr);
                    // The raw JSON value is turned into a string by TypeUtil.ObjectToString.
                    keyValue = TypeUtil.ObjectToString(jsonObj.get(key));
                }
            } catch (Exception e) {
            }
        } while (false);

        // Any read or parse error above lands here with keyValue still empty.
        if (TextUtils.isEmpty(keyValue)) {    //sp中没有找到，调用友盟接口看看
            UserApp.LogD(TAG, "sp中没有获取到数据 key：" + key);
            // 3.从友盟获取数据
            UserApp.LogD(TAG, "启动友盟的获取数据");
            keyValue = OnlineConfigAgent.getInstance().getConfigParams(instance().context, key);
        }
        // The result is cached whatever its source, so later calls skip SharedPreferences and
        // OnlineConfigAgent until parseResultData clears the map.
        instance().cacheMap.put(key, keyValue);
        return keyValue;
    }

    private void saveJsonToSP(Context context, String key, String jsonStr) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, jsonStr);
        // commit() writes synchronously and returns only when done; here it runs on the timer
        // thread after a successful sync.
        edit.commit();
    }

    //构造参数
    private Map<String, String> createRequstBean(Context context, String mUmengId, String mChnl, String mAppVer) {
        // Non-empty arguments override the values read from the manifest, the package info and the
        // app channel; for example, arguments ("", "c1", "") keep the manifest key and version
        // name but send chnl=c1.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String mUmengKey = appInfo.metaData.getString("UMENG_APPKEY");
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String mVersionName = packageInfo.versionName;
            String mPkg = UserApp.getAppChannelStatic();
            if (!TextUtils.isEmpty(mUmengId))
                mUmengKey = mUmengId;
            if (!TextUtils.isEmpty(mChnl))
                mPkg = mChnl;
            if (!TextUtils.isEmpty(mAppVer))
                mVersionName = mAppVer;
            Map<String, String> requstBean = new HashMap<>(); //构造传给服务器的数据
            requstBean.put("umengId", mUmengKey); //友盟分析id
            requstBean.put("pkg", context.getPackageName()); //包名
            requstBean.put("chnl", mPkg); //渠道包
            requstBean.put("appVer", mVersionName); //软件版本号
            requstBean.put("devType", "1");//终端类型 1、android
            requstBean.put("osVer", String.valueOf(Build.VERSION.SDK_INT));//系统版本
            return requstBean;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup ends the call with an unchecked exception, which
            // updateOnlineConfig does not catch.
            throw new RuntimeException("没有UMENG_APPKEY");
        }
    }


    //启动同步信息task
    private synchronized void startRun(Context ctx, RequestQueue requestQueue, Map<String, String> requstBean, long times, long period) {
        // Cancels the previous task first, so each call leaves a single sync loop on the timer.
        clearRun();
        task = new SyncTask(ctx, requestQueue, requstBean);
        // A Timer schedule with a period is fixed-delay: the next run starts period ms after the
        // previous one ends, so a run that times out after 10 s is followed by the next one 5 s
        // later.
        timer.schedule(task, times, period);
    }

    /**
     * Called from SyncTask.run on the timer thread; cancelling the running task lets its current
     * run finish but stops its repeats, and the new task takes over.
     */
    private void restartRun(Context ctx, RequestQueue requestQueue, Map<String, String> requstBean, long times, long period) {
        clearRun();
        startRun(ctx, requestQueue, requstBean, times, period);
    }

    /**
     * Leaves no task scheduled; syncing resumes only when updateOnlineConfig is called again.
     */
    private void stopRun() {
        clearRun();
    }

    /**
     * purge drops cancelled tasks from the timer's queue, so repeated restarts don't pile them up.
     */
    private synchronized void clearRun() {
        if (task != null)
            task.cancel();
        if (timer != null)
            timer.purge();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(ONLINE_SP_KEY_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "0" only when the response parses, its code reads "0" and opsContents is stored; any
     * other code or a parse error returns "-1" and leaves the stored JSON and the cache untouched.
     */
    private String parseResultData(Context ctx, String result) {
        //解析Json
        String code = "-1";
        JSONParser jParser = new JSONParser();
        try {
            JSONObject jsonObj = (JSONObject) jParser.parse(result);
            Object codeObj = jsonObj.get("code");
            if (codeObj != null && "0".equals(TypeUtil.ObjectToString(codeObj))) {
                JSONObject opsContents = (JSONObject) jsonObj.get("opsContents");
                UserApp.LogD(TAG, "json解析opsContents:" + opsContents.toJSONString());
                saveJsonToSP(ctx, ONLINE_SP_KEY_JSON, opsContents.toJSONString());
                // Clearing after the save makes the next getConfigParams read the new JSON instead
                // of stale cached values.
                if (instance().cacheMap != null)
                    instance().cacheMap.clear();//清除缓存
                code = "0";
            }
        } catch (Exception e) {
            UserApp.LogD(TAG, "同步程序异常，返回数据解析异常:" + e);
        }
        return code;
    }

    /**
     * Blocks the calling thread until Volley delivers the response or TIME_OUT passes;
     * RequestFuture serves as both listener and error listener, so a network error surfaces from
     * get as an ExecutionException.
     */
    private String syncGetOnlineData(final Context context, final RequestQueue requestQueue, final Map<String, String> requstBean)
            throws InterruptedException, ExecutionException, TimeoutException {
        // 创建RequestFuture
        RequestFuture<String> future = RequestFuture.newFuture();

        StringBuilder param = new StringBuilder();
        // Each field is URI-encoded, a null becomes an empty value, and scVer is always 2; for
        // example, pkg "com.a b" is sent as pkg=com.a%20b.
        param.append("?umengId=").append(Uri.encode(requstBean.get("umengId") == null ? "" : requstBean.get("umengId")))
                .append("&pkg=").append(Uri.encode(requstBean.get("pkg") == null ? "" : requstBean.get("pkg")))
                .append("&chnl=").append(Uri.encode(requstBean.get("chnl") == null ? "" : requstBean.get("chnl")))
                .append("&appVer=").append(Uri.encode(requstBean.get("appVer") == null ? "" : requstBean.get("appVer")))
                .append("&devType=").append(Uri.encode(requstBean.get("devType") == null ? "" : requstBean.get("devType")))
                .append("&osVer=").append(Uri.encode(requstBean.get("osVer") == null ? "" : requstBean.get("osVer")))
                .append("&scVer=").append(2)
        ;
        StringRequest request = new StringRequest(Request.Method.GET, getFullUrl(actionUrl) + param.toString(), future, future);
        requestQueue.add(request);
        String responseData = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
        // The response body arrives encrypted; parseResultData only ever sees the decrypted text.
        responseData = AESCrypt.decrypt(responseData, "AES_KEY_PLACEHOLDER", "0000000000000000");
        UserApp.LogD(TAG, "json解密成功：" + responseData);
        return responseData;
    }


    private String getFullUrl(String action) {
        // AppLocation 1 selects the foreign host; any other value selects the default host.
        if (ContantReader.getAdsContantValueInt(("AppLocation"), 0) == 1) {
            return webUrlBase_foreign + action;
        } else {
            return webUrlBase + action;
        }
    }

    /**
     * Serializes the params map to JSON and wraps it with scVer set to "1".
     */
    private HashMap<String, String> getParamsMapSimple(Context context, Map<String, String> params) {
        String json = JSONObject.toJSONString(params);
        return getHttpHeardToJson(context, json, "1", "scVer");
    }

    /**
     * 添加数据头和加密数据
     */
    private HashMap<String, String> getHttpHeardToJson(Context context, String json, String scVersion, String scKey) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put(scKey, scVersion);
        // The result map carries the version under scKey and the JSON, passed through UserAppEnv's
        // native call, under ENCODE_DATA.
        paramsMap.put("ENCODE_DATA", TypeUtil.ObjectToString(UserAppEnv.getAppEnv().jniCall("3", json)));
        return paramsMap;
    }


    /**
     * Milliseconds that RequestFuture.get waits for one response.
     */
    public static final int TIME_OUT = 10 * 1000;    //http访问超时
    /**
     * Number of consecutive failures after which a task backs off for DELAY.
     */
    public static final int RETRY_NUM = 10;    //重试次数
    /**
     * Wait after a success or after RETRY_NUM failures: 30 × 60 × 1000 = 1,800,000 ms.
     */
    public static final long DELAY = 30 * 60 * 1000;    //30MIN

    /**
     * Milliseconds between runs of a task, both while it is retrying and as the period of each
     * newly scheduled task.
     */
    public static final long TRY_PERIOD = 5 * 1000;

    /**
     * One sync loop: each run fetches, decrypts and stores the config, and the timer repeats it
     * until it is cancelled and replaced.
     */
    class SyncTask extends TimerTask {
        private Context ctx;
        private RequestQueue requestQueue;
        private Map<String, String> requstBean;
        /**
         * Failures since this task started; reset to 0 on a success or a back-off.
         */
        private int runCount;

        public SyncTask(Context ctx, RequestQueue requestQueue, Map<String, String> requstBean) {
            this.ctx = ctx;
            this.requestQueue = requestQueue;
            this.requstBean = requstBean;
        }

        @Override
        public void run() {
            try {
                String jsonStr = syncGetOnlineData(ctx, requestQueue, requstBean);
                String code = parseResultData(ctx, jsonStr);
                if ("0".equals(code)) { //解密并解析成功以后开始下次同步
                    UserApp.LogD(TAG, "同步成功，" + DELAY + "后尝试下一次:" + System.currentTimeMillis());  //成功后30min再次进行同步
                    runCount = 0;
                    // Replaces this task with one that first runs after DELAY, so a success stops
                    // the 5 s repeats.
                    restartRun(ctx, requestQueue, requstBean, DELAY, TRY_PERIOD);
                } else {
                    UserApp.LogD(TAG, "json解析数据为空，准备重试");
                    runCount++;
                    // Example: the tenth failed run in a row (runCount 10) triggers the 30-minute
                    // back-off; runs one to nine just wait for the next 5 s period.
                    if (runCount >= RETRY_NUM) {
                        UserApp.LogD(TAG, "同步失败，重复" + runCount + "次，然后间隔" + DELAY + "毫秒在开始同步");
                        runCount = 0;   //重新开始计时
                        restartRun(ctx, requestQueue, requstBean, DELAY, TRY_PERIOD); //清除上次的任务
                    }
                }
            } catch (InterruptedException e) {
                // Interrupted, failed and timed-out requests all count toward RETRY_NUM in the
                // same way as a bad response.
                UserApp.LogD(TAG, "同步失败，err:" + e.getMessage());
                runCount++;
                UserApp.LogD(TAG, "同步失败，重试runCount:" + runCount + "--当前时间:" + System.currentTimeMillis());
                if (runCount >= RETRY_NUM) {
                    UserApp.LogD(TAG, "同步失败，重复" + runCount + "次，然后间隔" + DELAY + "毫秒在开始同步");
                    runCount = 0;
                    restartRun(ctx, requestQueue, requstBean, DELAY, TRY_PERIOD);
                }
            } catch (ExecutionException e) {
                UserApp.LogD(TAG, "同步失败，err:" + e.getMessage());
                runCount++;
                UserApp.LogD(TAG, "同步失败，重试runCount:" + runCount + "--当前时间:" + System.currentTimeMillis());
                if (runCount >= RETRY_NUM) {
                    UserApp.LogD(TAG, "同步失败，重复" + runCount + "次，然后间隔" + DELAY + "毫秒在开始同步");
                    runCount = 0;
                    restartRun(ctx, requestQueue, requstBean, DELAY, TRY_PERIOD);
                }
            } catch (TimeoutException e) {
                UserApp.LogD(TAG, "同步失败，err:" + e.getMessage());
                runCount++;
                UserApp.LogD(TAG, "同步失败，重试runCount:" + runCount + "--当前时间:" + System.currentTimeMillis());
                if (runCount >= RETRY_NUM) {
                    UserApp.LogD(TAG, "同步失败，重复" + runCount + "次，然后间隔" + DELAY + "毫秒在开始同步");
                    runCount = 0;
                    restartRun(ctx, requestQueue, requstBean, DELAY, TRY_PERIOD);
                }
            } catch (Exception e) {
                // Any other exception cancels the loop instead of retrying; syncing restarts only
                // through updateOnlineConfig.
                UserApp.LogD(TAG, "同步程序异常，err:" + e);
                stopRun();
            }

        }
    }

    /**
     * StringRequest that supplies a fixed map as its request parameters, such as the one built by
     * getParamsMapSimple.
     */
    class HeaderRequest extends StringRequest {

        private HashMap<String, String> paramsMap;

        public HeaderRequest(int method, String url, HashMap<String, String> paramsMap,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.paramsMap = paramsMap;
        }

        /**
         * A null map falls back to StringRequest's own parameters.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            /*   封装参数和值   */
            return (paramsMap != null) ? paramsMap : super.getParams();
        }
    }

}
