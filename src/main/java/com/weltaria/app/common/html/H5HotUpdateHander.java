/*
 * Asks a server for H5 package updates and installs them. doNetToH5Update builds the request
 * parameters from app info and POSTs them. The success listener parses a JSON result array and
 * starts a FileLoader download for each entry. Each finished download is written, unpacked into
 * the document folder and has its version recorded on a new thread. Failures in the request,
 * parsing, download or unpacking are only logged, and nothing is retried. The version is saved
 * only when appInfo is an AppBaseInfoParent.
 */
package com.weltaria.app.common.html;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weltaria.app.common.AppBaseInfoInterface;
import com.weltaria.app.common.AppBaseInfoParent;
import com.weltaria.app.common.net.FileLoader;
import com.weltaria.app.common.net.HeaderStringComRequest;
import com.weltaria.app.common.net.NetWorkComUtil;
import com.weltaria.app.common.ziputil.ComZipUtil;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * H5热更新操作
 */
public class H5HotUpdateHander {

    public void doNetToH5Update(final Context ctx, String requestUrl, AppBaseInfoInterface appInfo, RequestQueue requstQueue) {
        HashMap<String, String> requstParams = createRequstParams(ctx, appInfo);
        doNetToRequestH5HotInfo(ctx, requestUrl, appInfo, requstParams, requstQueue);
    }

    /**
     * lastupver tells the server which H5 version is installed; it is "1" until a package has been
     * applied.
     */
    private HashMap<String, String> createRequstParams(Context ctx, AppBaseInfoInterface appInfo) {

        HashMap<String, String> pas = new HashMap<String, String>();
        pas.put("appid", appInfo.getAppId());
        pas.put("dever", appInfo.getDever());
        pas.put("lastupver", appInfo.getLastUpver());
        pas.put("chnl", appInfo.getChnl());
        pas.put("appver", appInfo.getAppVer());
        pas.put("pkg", appInfo.getPackageName());
        // The value here is the literal "android", not appInfo.getOSType().
        pas.put("os", "android");
        pas.put("osver", appInfo.getOsVer());
        pas.put("lang", appInfo.getLanguage());

        return pas;
    }

    /**
     * 发起请求，获取H5热更新信息
     */
    private void doNetToRequestH5HotInfo(final Context ctx, String requestUrl, AppBaseInfoInterface appInfo,
            final HashMap<String, String> requstParams, RequestQueue requstQueue) {
        UserApp.LogD(H5Bulider.H5DUG, "开始请求热更新地址和版本");

        Response.Listener<String> succeedV = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UserApp.LogD(H5Bulider.H5DUG, "请求热更新地址和版本成功response：" + response);

                Object parse = null;
                try {
                    // json-simple returns null for text it cannot parse, so a malformed body ends
                    // the handling quietly.
                    parse = JSONValue.parse(response);
                    if (null == parse) {
                        return;
                    }
                    // A body that is not a JSON object makes this cast throw, and the catch below
                    // logs it.
                    JSONObject resObj = (JSONObject) parse;
                    Object resultObj = resObj.get("result");
                    if (null == resultObj) {
                        return;
                    }

                    // The expected shape is {"result":[{"upver":"3","upurl":"..."}]}, with one
                    // element for each package.
                    JSONArray resultArr = (JSONArray) resultObj;

                    for (int i = 0; i < resultArr.size(); i++) {
                        String upVersionH5 = TypeUtil.ObjectToString(((JSONObject) resultArr.get(i)).get("upver"));
                        UserApp.LogD(H5Bulider.H5DUG, "热更新版本：" + upVersionH5);

                        String path = TypeUtil.ObjectToString(((JSONObject) resultArr.get(i)).get("upurl"));
                        UserApp.LogD(H5Bulider.H5DUG, "热更新地址：" + path);

                        // Each entry starts its own asynchronous download, so packages are applied
                        // in the order their downloads finish, not in array order. The last one to
                        // finish sets the saved version.
                        doNetToLoadH5HotZip(ctx, path, appInfo.getZipPath(), appInfo.getZipName(), appInfo.getDocumentPath(),
                                requstQueue, appInfo, upVersionH5);
                    }
                } catch (Exception e) {
                    UserApp.LogD(H5Bulider.H5DUG, "解析异常：" + e.getMessage());
                }
            }
        };

        Response.ErrorListener errorV = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 只是在console输出错误信息
                UserApp.LogD("H5热更新访问地址失败！");
            }
        };

        HeaderStringComRequest sr = new HeaderStringComRequest(Request.Method.POST, requestUrl, NetWorkComUtil.getHttpHeard(ctx, appInfo,
                requstParams), succeedV, errorV);

        requstQueue.add(sr);
    }

    private void doNetToLoadH5HotZip(final Context ctx, String loadPath, final String zipPath, final String zipName,
            final String documentPath, RequestQueue requstQueue, final AppBaseInfoInterface appInfo, final String upVersionH5) {
        // This cache stores nothing and always misses, and together with setUseCache(false) every
        // call fetches the zip again.
        FileLoader fileLoader = new FileLoader(requstQueue, new FileLoader.FileCache() {

            @Override
            public void putData(String url, byte[] data) {
            }

            @Override
            public byte[] getData(String url) {
                return null;
            }

        });

        fileLoader.setUseCache(false);
        fileLoader.setmMastRunMainThread(false);

        fileLoader.get(loadPath, new FileLoader.FileListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UserApp.LogD(H5Bulider.H5DUG, "H5热更新下载zip包失败！");
            }

            @Override
            public void onResponse(FileLoader.FileContainer response, boolean isImmediate) {
                UserApp.LogD(H5Bulider.H5DUG, "H5热更新下载zip包成功");

                final byte[] data = response.getData();

                // Writing and unpacking happen on a separate thread, so the listener returns
                // without waiting for disk I/O.
                Thread th = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        String app_zip_path = zipPath;
                        String path = documentPath;
                        // One package at a time: they share the zip file and the folder. The
                        // version is recorded only once its package is unpacked.
                        try {
                            // The lock is the class object, not an instance, because H5Bulider
                            // creates a new handler on each call. Only a class-wide lock keeps
                            // their writes apart.
                            synchronized (H5HotUpdateHander.class) {
                                ComZipUtil.writeBytes(data, app_zip_path, zipName);
                                ComZipUtil.decompressionZip(app_zip_path + zipName, path);
                                // Other AppBaseInfoInterface implementations never have their
                                // version updated, so they keep sending the same lastupver.
                                if (appInfo instanceof AppBaseInfoParent) {
                                    ((AppBaseInfoParent) appInfo).setLastUpver(upVersionH5);
                                }
                            }
                            UserApp.LogD(H5Bulider.H5DUG, "H5热更新下载zip包解压成功");
                        } catch (Exception e) {
                            // On failure the saved version is left unchanged, so the next request
                            // still reports the older version.
                            UserApp.LogD(H5Bulider.H5DUG, "H5热更新下载zip包解压失败");
                            e.printStackTrace();
                        }

                    }
                });
                th.start();
            }
        });

    }
}
