/*
 * Fetches the SDK configuration over HTTP with Volley and caches the raw JSON reply in a file
 * under the app's files directory, from which getConfig later parses it with Gson. initSDK sets
 * the file path and calls requestConfig. If building or queuing that request throws, a Handler
 * message carrying the Application is posted five minutes later, and handleMessage then runs
 * initSDK again. A reply that lacks code 200, cannot be parsed or fails triggers
 * requestConfigCommon, a second request sent with the "common" parameter set, whose own failures
 * are only logged or dropped. The singleton, the cached bean and the file path are static and
 * shared by every caller.
 */
package com.weltaria.api.config;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.weltaria.api.config.bean.ConfigRootBean;
import com.weltaria.api.utils.Constant;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.utils.SDKCommonFunc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此类主要描述：主要负责SDK启动后的配置接口请求，具备对配置结果的本地缓存
 */
public class DobestAdsManager implements Handler.Callback {
	private static final String TAG="API DobestAdsManager";
	/**
	 * Created lazily by getInstance, with no synchronization.
	 */
	private static DobestAdsManager instance = null;
	/**
	 * Filled once by getConfig from the cache file and then returned as is; a later successful
	 * request rewrites the file but does not reset this field.
	 */
	private static ConfigRootBean apiConfig = null;
	/**
	 * Starts as a bare file name, so getConfig before initSDK resolves it against the process
	 * working directory; initSDK replaces it with an absolute path under getFilesDir().
	 */
	private static String ConfigFilePath="dbt_ads_config.json";
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the manager and fails if
	 * that thread has none; the delayed retry messages arrive in handleMessage.
	 */
	private Handler handler = new Handler(this);
	//配置请求失败后进行再次请求的间隔时间:默认5分钟
	private static final long CONFIG_AGAIN_REQUEST_INTERVAL=5*60*1000;
	/**
	 * DAd回调接口
	 */
	public static interface AdsManagerListener{
		public void initSuccess();
		public void initFail();
	}
	
	/**
	 * Returns the shared instance, building it on the first call.
	 */
	public static DobestAdsManager getInstance(){
		if(instance==null){
			instance=new DobestAdsManager();
		}
		return instance;
	}
	
	public void initSDK(Application ctx){
		ConfigFilePath=new StringBuilder(ctx.getFilesDir().getAbsolutePath()).append(File.separator).append("dbt_ads_config.json").toString();
		// Only exceptions thrown while building or queuing the request reach this catch; network
		// and response failures arrive later in the Volley listeners.
		try {
			requestConfig(ctx);
		} catch (Exception e) {
			// The Application travels in msg.obj so that handleMessage can restart initSDK with it
			// after CONFIG_AGAIN_REQUEST_INTERVAL, which is 5*60*1000 = 300000 ms.
			Message msg=new Message();
			msg.obj=ctx;
			handler.sendMessageDelayed(msg,CONFIG_AGAIN_REQUEST_INTERVAL);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The only messages on this private handler come from initSDK, so obj is cast to
		// Application. Returning false lets the Handler's own handleMessage run as well.
		Application act=(Application) msg.obj;
		if(act!=null){
			initSDK(act);
		}
		return false;
	}
	  
	
	/**
	 * Reads and parses the file only while apiConfig is null. A missing file or bad JSON is
	 * swallowed and null is returned, so the next call tries the file again.
	 */
	public ConfigRootBean getConfig(Context ctx){
		if(apiConfig==null){
			try {
				String content=readFileContent(ConfigFilePath);
				Gson gson=new Gson();
				apiConfig=gson.fromJson(content, ConfigRootBean.class);
			} catch (Exception e) {
			}
		}
		return apiConfig;
	}
	
	/**
	 * 请求返回code检测成功后写入文件
	 * @param ctx
	 * @throws Exception
	 */
	private synchronized void requestConfig(final Context ctx) throws Exception{
		// Only JSON whose code field equals 200 is written whole to the cache; any other code, a
		// non-JSON body or a write error falls through to requestConfigCommon.
		Response.Listener<String> configComplateListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Logger.LogD(TAG,"配置结果返回");
				try {
					JSONObject jsonObject=new JSONObject(result);
					if(jsonObject.has("code")&&jsonObject.getInt("code")==200){
						writeFileContent(ConfigFilePath, result);
					}else{
						Exception temp = new Exception("返回code不存在或者code不等于200");
						requestConfigCommon(ctx,temp);
					}
				} catch (Exception e) {
					requestConfigCommon(ctx,e);
				}
			}
		};

		// Errors reported by Volley also fall back to the second request.
		Response.ErrorListener configErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestConfigCommon(ctx, error);
			}
		};
		
		// The URL is CONFIGURL plus a query string that getURL builds from RequestUtil's
		// parameters. The reply comes back later through the listeners, so this method returns
		// before any response.
		StringRequest request = new StringRequest(
				getURL(ctx, Constant.CONFIGURL,
						RequestUtil.getConfigURLParams(ctx)),
				configComplateListener, configErrorListener);
		VolleySingleton.getInstance(ctx).addToRequestQueue(request);
	}
	
	/**
	 * 第二次配置请求，行为跟第一次请求默认不一样
	 * @param ctx
	 * @param e
	 */
	private synchronized void requestConfigCommon(final Context ctx,Exception e){
		Logger.LogD(TAG,String.format("开始第二次配置请求，第一次请求配置参数错误:%s", e.getMessage()));
		// Same 200 check and file write as the first request, but a bad code is only logged as a
		// warning and parse or write errors are dropped, so no further request follows.
		Response.Listener<String> configComplateListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Logger.LogD(TAG,"第二次配置结果返回");
				try {
					JSONObject jsonObject=new JSONObject(result);
					if(jsonObject.has("code")&&jsonObject.getInt("code")==200){
						writeFileContent(ConfigFilePath, result);
					}else{
						Exception temp = new Exception("返回code不存在或者code不等于200");
						Logger.LogW(TAG, temp.getMessage());
					}
				} catch (Exception e) {
				}
			}
		};

		Response.ErrorListener configErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Exception temp =new Exception(error.getMessage());
			}
		};
		StringRequest request = new StringRequest(
				getURL(ctx,Constant.CONFIGURL,RequestUtil.getConfigURLParams(ctx, "common")),
				configComplateListener, configErrorListener);
        VolleySingleton.getInstance(ctx).addToRequestQueue(request);
	}
	
	/**
	 * Builds url?k1=v1&k2=v2 in map iteration order. For {a=1,b=2}, after a the result is the
	 * URL-decoded "url?a=1&", and after b it becomes the raw builder text "url?a=1&b=2". A null or
	 * empty map returns null.
	 */
	private static String getURL(Context ctx,String url,Map<String,Object> params){
		StringBuilder urlBuild = new StringBuilder(url);
		String result = null;

		if (params != null && !params.isEmpty()) {
			urlBuild.append("?");
			for (Iterator<Map.Entry<String, Object>> it = params.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, Object> entry = it.next();
				urlBuild.append(entry.getKey()).append('=')
						.append(entry.getValue());
				if (it.hasNext()) {
					urlBuild.append('&');
					// 对已拼接的url做一次解码
					result = SDKCommonFunc.urlDecode(urlBuild
							.toString());
				} else {
					result = urlBuild.toString();
				}

			}
		}
		return result;
	}
	
	/**
	 * Creates the file when absent and replaces any earlier content with the UTF-8 text; it
	 * returns true whenever no IOException is thrown.
	 */
	public static boolean writeFileContent(String filepath,String content) throws IOException{
		File file=new File(filepath);		
		if(!file.exists()){
			file.createNewFile();
		}
		FileOutputStream fos=new FileOutputStream(file);
		OutputStreamWriter osw=new OutputStreamWriter(fos,"UTF-8");
		osw.write(content);
		osw.flush();
		osw.close();
		fos.close();
		return true;
	}
	
	/**
	 * Joins every line of the UTF-8 file with the line breaks dropped. A missing file makes
	 * FileInputStream throw FileNotFoundException.
	 */
	public static String readFileContent(String filepath) throws IOException{
		File file=new File(filepath);
		if(!file.exists()){
			Exception temp=new Exception("file is not exits");
		}
		BufferedReader bufReader=new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
		StringBuffer strBuffer=new StringBuffer();
		String temp="";
		while((temp=bufReader.readLine())!=null){
			strBuffer.append(temp);
		}
		bufReader.close();
		return strBuffer.toString();
	}

}
