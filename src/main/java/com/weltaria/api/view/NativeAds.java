/*
 * Serves feed ads that the host app lays out itself. Ad data is fetched through BaseData, and
 * show, click and deep-link events go through a TrackUtils created on the first requestFeed. A
 * click tries a deep link first. Otherwise, by action type, it opens the ad URL in an in-app web
 * view, starts a download that may sit behind a confirm dialog, or hands the URL to the system.
 * requestFeed must run before attachAdView or onClickAd, which use trackUtils.
 */
package com.weltaria.api.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.weltaria.api.base.BaseData;
import com.weltaria.api.utils.BaseDataDelegate;
import com.weltaria.api.utils.DownLoadUtils;
import com.weltaria.api.utils.InAppWebViewAct;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.Position;
import com.weltaria.api.utils.ResponseData;
import com.weltaria.api.utils.TrackUtils;
import com.weltaria.api.utils.TypeUtil;

public class NativeAds extends BaseData {
	private TrackUtils trackUtils;
	
	public NativeAds(Context ctx)
	{
		super(ctx, "feed");
	}
	@Override
	public void requestFeed(int apiID, String appID, String locationID, BaseDataDelegate delegate)
	{
		// Created once and kept, so later calls with other ids still track with the first apiID.
		if (trackUtils == null)
		{
			trackUtils = new TrackUtils(ctx, volleySingleton, apiID, positionType);
		}
        super.requestFeed(apiID, appID, locationID, delegate);
	}
	
	public void attachAdView(ResponseData data, ViewGroup view)
	{	
		// view is not used; only the show event is reported.
		trackUtils.doTrack(data, "Track_Show");
	}
	
	public void onClickAd(ResponseData data, Position pos)
	{	
		if (data != null){
    		String dpUrl = data.getAdDeepLink();
    		// The target URL is the atu entry of the action map, null when absent.
    		String url = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
    		// A launched deep link takes precedence and skips both the URL and click tracking.
    		if(deepLink(dpUrl, data)){
    			Logger.LogW(positionType, "deeplink成功，不在继续打开URL.");
    		}else if (url == null || url.isEmpty()){
            	Logger.LogW(positionType, "点击广告URL为空");
            }  else {
            	if (null != pos) {
            		Logger.LogD(positionType, String.format("点击广告,位置为：down(%d, %d),up(%d, %d), url=%s", pos.down_x, pos.down_y, pos.up_x, pos.up_y, url));
            	}
	            	// Action type 1 opens the in-app web view, 2 downloads, and anything else goes
	            	// to ACTION_VIEW; a non-numeric type makes parseInt throw
	            	// NumberFormatException.
	            	if (1 == Integer.parseInt(data.getActionType())) {
                        Intent intent = new Intent(ctx, InAppWebViewAct.class);
                        intent.putExtra("url", url);
                        ctx.startActivity(intent);
                    } else if (2 == Integer.parseInt(data.getActionType())) {            	
                    	downloadApp(ctx, url, data);
                    } else {
                    	Uri uri = Uri.parse(url);
                    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    	ctx.startActivity(intent);
                    }
            		// The click is reported after the launch for all three action types, with the
            		// touch position, which may be null.
            		trackUtils.doTrack(data, "Track_Click", pos);
            }
    	}
	}
	
	private void downloadApp(final Context ctx, final String url, final ResponseData data) 
    {
    	// With confirmation on, nothing downloads until the positive button is pressed; the
    	// neutral button only dismisses.
    	if (data.isShowDownloadConfirm()) {
    		AlertDialog.Builder builder= new AlertDialog.Builder(ctx);
        	builder.setMessage("下载提示框");
            builder.setPositiveButton("确定下载", 
        		    new android.content.DialogInterface.OnClickListener() { 
        		        @Override
        		        public void onClick(DialogInterface dialog, int which) { 
        		        	downloadAppAction(ctx, url, data);
        		            dialog.dismiss();
        		        } 
        		});
            builder.setNeutralButton("取消", new android.content.DialogInterface.OnClickListener() { 
    		        @Override
    		        public void onClick(DialogInterface dialog, int which) { 
    		        	dialog.dismiss();
    		        } 
            });
            builder.create().show();
    	} else {
    		downloadAppAction(ctx, url, data);
    	}
    }
    
    private void downloadAppAction(final Context ctx, final String url, final ResponseData data) {
    	DownLoadUtils downLoadUtils = new DownLoadUtils(ctx, url, data, trackUtils);
    	downLoadUtils.downloadAPK();
    }
    
    private boolean deepLink(String durl, ResponseData data) {
		if (durl == null || durl.length() == 0)
			return false;
		// http and ftp links are left to the URL path; only other schemes are tried as intents.
		if (durl.startsWith("http") || durl.startsWith("ftp"))
			return false;
		try {
			Logger.LogD(positionType, "使用Deeplink:" + durl);
			Intent intent = Intent.parseUri(durl, Intent.URI_INTENT_SCHEME);
			intent.addCategory("android.intent.category.BROWSABLE");
			// Clearing the component keeps the link from naming an explicit activity, so it
			// resolves only through intent filters, and BROWSABLE limits those to activities that
			// accept browser links.
			intent.setComponent(null);
			ctx.startActivity(intent);
			trackUtils.doTrack(data, "Track_deeplink");
			return true;
		} catch (Exception e) {}
		return false;
	}  
	
	/**
	 * Only logs; trackUtils and pending requests are not released here.
	 */
	protected void onDestroy() {
    	Logger.LogD(positionType, "销毁广告:onDestroy");
    }
	
}
