/*
 * Sets up the H5 content. On a first install it unpacks the bundled zip on a background task and
 * then asks for a hot update; on any other start it asks for the update directly. The task holds
 * the context only weakly. It clears the first-install flag only after a successful unpack, so a
 * failed unpack leaves the flag set and the unpack runs again on the next call.
 */
package com.weltaria.app.common.html;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.weltaria.app.common.AppBaseInfoParent;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class H5Bulider {
	
	public static String H5DUG = "H5BuliderDug";

	public static void initAndUpdate(Context ctx,
			AppBaseInfoParent appInfo,RequestQueue requstQueue) {
		
		// A new handler is created for each call and handed to the task, which uses it for the
		// update request after unpacking.
		H5HotUpdateHander updateHand = new H5HotUpdateHander();
		
		if (appInfo.isFirstInstall()) {
			UserApp.LogD(H5DUG,
					"第一次安装(解压本地包和更新最新包)");
			
			initH5AndUpdate(ctx,appInfo,requstQueue,updateHand);

		} else {
			UserApp.LogD(H5DUG, "不是第一次安装只更新最新包");
			updateHand.doNetToH5Update(ctx,appInfo.getH5HotUpdateUrl(),appInfo,requstQueue);
		}
	}

	private static void initH5AndUpdate(Context ctx,
			AppBaseInfoParent appInfo, RequestQueue requstQueue, H5HotUpdateHander updateHand) {
		MyAsyncTask initTask = new MyAsyncTask(ctx,appInfo,requstQueue,updateHand);
		initTask.execute();
	}

	private static class MyAsyncTask extends AsyncTask<String, Integer, String> {


		private final WeakReference<Context> contextWeak;
		private final AppBaseInfoParent appInfo;
		private final RequestQueue requstQueue;
		private final H5HotUpdateHander updateHand;

	    @Override
	    protected String doInBackground(String... strings) {

	    	// If the context has already been collected, the task skips unpacking; onPostExecute
	    	// then finds the reference empty as well and does nothing.
	    	if(contextWeak.get() == null){
	    		return "";
	    	}
	    	Context ctx = contextWeak.get();
	        try {

				H5LocalInitializer.initLocalH5(ctx,
						appInfo.getZipAssetsName(),
						appInfo.getZipPath(),
						appInfo.getZipName(),
						appInfo.getDocumentPath());
				
				UserApp.LogD(H5DUG, "解压本地包成功");
				return "true";
			} catch (IOException e) {
				UserApp.LogD(H5DUG, "解压本地包失败:"+e.getMessage());
				 e.printStackTrace();
			} 

			// This is reached only after an IOException; other exceptions are not caught here.
			return "false";
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        if (contextWeak.get() != null) {
	            // 可以用result来区分，然后做不同的处理
	        	Context ctx = contextWeak.get();
	            // The flag is cleared before the update request, so a failed network update does
	            // not cause the bundled zip to be unpacked again.
	            if("true".equals(result)){

	    			appInfo.setFirstInstall(false);
	    			updateHand.doNetToH5Update(ctx,appInfo.getH5HotUpdateUrl(),appInfo,requstQueue);
	    			
				}else{
	    			// Keeping the flag true makes the next initAndUpdate try to unpack the local
	    			// package again.
	    			appInfo.setFirstInstall(true);
				}
	               
	        }
	    }

		public MyAsyncTask(Context ctx,AppBaseInfoParent appInfo, RequestQueue requstQueue, H5HotUpdateHander updateHand) {
			contextWeak = new WeakReference<Context>(ctx);
			this.appInfo = appInfo;
			this.requstQueue = requstQueue;
			this.updateHand = updateHand;
		}
	}
	
}
