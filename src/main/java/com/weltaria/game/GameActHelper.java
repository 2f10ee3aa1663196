/*
 * Gives the game's native side a set of static bridge calls into Android: configuration flags,
 * device identifiers, clipboard text, screen size and orientation, sharing, login, camera and
 * album picks, QR images and game preference storage. Most calls reach the running activity
 * through Cocos2dxActivity.getContext() and cast it to Activity, Cocos2dxActivity or MainGameAct,
 * so they need that activity to be alive and of that type. Results that arrive later (login,
 * share, image pick, permission checks, async QR) go back through UserGameHelper callbacks rather
 * than return values. Static fields keep the orientation, a string taken from a launch intent and
 * a deferred-init flag between calls, while checkShowComment keeps its counters on the instance.
 */
package com.weltaria.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.ShareSDKUtils;

import com.mob.MobSDK;
import com.weltaria.common.ContantReader;
import com.weltaria.app.common.screenshot.EncodingUtils;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.camera.ComCheckPermission;
import com.weltaria.common.camera.ComImagePickBack;
import com.weltaria.common.helpers.GDPRHelperTemplate;
import com.weltaria.common.login.DBTLogin;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.LoginUtil;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.share.DBTShare;
import com.wedobest.update.UpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
@SuppressLint("NewApi")
public class GameActHelper extends BaseActivityHelper{
	/**
	 * Holds a Configuration.ORIENTATION_* value, not an ActivityInfo.SCREEN_ORIENTATION_* one; it
	 * starts as portrait and is overwritten by initOrientation from the live configuration or by
	 * setOrientation, which changeOrientation calls.
	 */
	public static int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Stays null until one of the setGlobeIntent overloads stores a string; getGlobeIntent hands
	 * it back as is, so callers must accept null.
	 */
	private static String DBT_GLOBE_INTENT = null;
	
	/**
	 * Callers pass the ordinal as an int and getAppPackage compares against ordinals, so
	 * reordering these constants changes which package each number means; QQ and QQZone resolve to
	 * the same package.
	 */
	private enum AppID{
		Sina,
		Wechat,
		QQ,
		QQZone,
		Facebook,
		Twitter
	}
	
	/**
	 * The ordinals are the int codes getDeviceMsg accepts; IDFA has no branch there and so yields
	 * an empty string.
	 */
	private enum DeviceType{
		UUID,
		MAC,
		IDFA,
		ANDROIDID,
		IMEI,
		IMSI
	}
	
	/**
	 * Set by setDelayInitThirtySDK and cleared by delayInitThirtySDK() just before it forwards to
	 * the activity.
	 */
	private static boolean delayInitThirtySDK = false;
	
	/**
	 * The three reputation fields use -1 to mean not yet loaded; each is read from shared
	 * preferences once, on first need, then kept in memory and written back whenever it changes.
	 */
	private int m_ReputationReqTimes = -1;
	private int m_ReputationShowTimes = -1;
	private long m_ReputationShowTime = -1;
	/**
	 * Built on the first prompt and kept for reuse, so later prompts only call show() again.
	 */
	private Dialog qDialog = null;
	/*
	 * 处理请求好评逻辑
	 */
	public boolean checkShowComment(int checkStartTimes, int showReputationTimes) {
		// Counts one request per call and shows the rating prompt only when the count reaches the
		// threshold, fewer than showReputationTimes shows are recorded and more than 24 hours have
		// passed since the last show; the threshold is the online "commenttimes" value, or
		// checkStartTimes when that can't be used. With a threshold of 3, the first two calls
		// return false and the third goes on to the other checks; after a show the count drops to
		// 0, so three more calls are needed.
		int MAX_REQ_TIMES = TypeUtil.ObjectToIntDef(getOnlineConfigParams("commenttimes"), checkStartTimes);
		
		if(m_ReputationReqTimes < 0) {
			// Integer.parseInt throws NumberFormatException if the stored text is not a number;
			// the "0" default covers the first run.
			m_ReputationReqTimes = Integer.parseInt(UserApp.getSharePrefParamValue(theAct, "reputation_req_times", "0"));
		}
		
		// The count is raised and saved before any other test, so calls that end up returning
		// false still move it forward.
		m_ReputationReqTimes += 1;
		UserApp.setSharePrefParamValue(theAct, "reputation_req_times", TypeUtil.ObjectToString(m_ReputationReqTimes));
		if(m_ReputationReqTimes < MAX_REQ_TIMES) return false;
		
		if(m_ReputationShowTimes < 0) {
			m_ReputationShowTimes = Integer.parseInt(UserApp.getSharePrefParamValue(theAct, "reputation_times", "0"));
		}
		// Once the stored show count reaches showReputationTimes, every later call returns false
		// here.
		if(m_ReputationShowTimes >= showReputationTimes) return false;
		//1天1次
		if(m_ReputationShowTime < 0) {
			m_ReputationShowTime = Long.parseLong(UserApp.getSharePrefParamValue(theAct, "reputation_time", "0"));
		}
		long iTime = new Date().getTime();
		// 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int; a prompt shown at time T allows
		// the next one only when now is later than T + 86,400,000.
		if (iTime > m_ReputationShowTime + 24 * 3600 * 1000) {
			// The layout is a vertical white column: text image, then the "no" button, then the
			// "yes" button, each drawn from an asset image.
			if (qDialog == null) {
				LinearLayout ui_layout = new LinearLayout(theAct);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ui_layout.setOrientation(LinearLayout.VERTICAL);

				ui_layout.setGravity(Gravity.CENTER_HORIZONTAL);
				ui_layout.setBackgroundColor(Color.WHITE);
				ui_layout.setLayoutParams(lp);

				ImageView iv = new ImageView(theAct);
				LinearLayout.LayoutParams powerlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				powerlp.setMargins(0, 0, 0, 0);
				iv.setBackgroundDrawable(getAssetImage(theAct, "reputation_txt_zh.png"));
				ui_layout.addView(iv, powerlp);

				Button no_btn = new Button(theAct);
				LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				btnlp.setMargins(0, 0, 0, 0);
				no_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The "no" button only closes the dialog; the counters were already
						// updated when it was shown.
						qDialog.dismiss();
					}
				});
				no_btn.setBackgroundDrawable(getAssetImage(theAct, "reputation_no_zh.png"));
				ui_layout.addView(no_btn, btnlp);

				Button yes_btn = new Button(theAct);
				LinearLayout.LayoutParams btnlp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				btnlp2.setMargins(0, 0, 0, 0);
				yes_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						qDialog.dismiss();
						// afterComment is reported only when showComment returns true.
						if (showComment(theAct)) {
							UserGameHelper.afterComment();
						}
					}
				});
				yes_btn.setBackgroundDrawable(getAssetImage(theAct, "reputation_yes_zh.png"));
				ui_layout.addView(yes_btn, btnlp2);

				AlertDialog.Builder bd = new AlertDialog.Builder(theAct);
				bd.setIcon(android.R.drawable.ic_dialog_info)
						.setCancelable(false);
				// The builder sets an icon and makes the dialog non-cancelable, so only the two
				// buttons close it.
				qDialog = bd.create();
				qDialog.show();
				// The custom layout is set after show(), because AlertDialog installs its own
				// content when first shown and would replace a layout set earlier.
				qDialog.setContentView(ui_layout);
			}

			// On the first prompt this repeats the show() above; show() on a dialog already
			// visible has no further effect.
			qDialog.show();
			// The show time is stored in memory and in preferences so the 24-hour gap holds across
			// restarts.
			m_ReputationShowTime = iTime;
			UserApp.setSharePrefParamValue(theAct, "reputation_time", TypeUtil.ObjectToString(m_ReputationShowTime));

			// The show count rises only when the "done_comment" preference reads "1"; while it
			// reads anything else, shows do not move toward the showReputationTimes cap.
			if ("1".equals(UserApp.getSharePrefParamValue(theAct,
					"done_comment", "0"))) {
				m_ReputationShowTimes += 1;
				UserApp.setSharePrefParamValue(theAct, "reputation_times", TypeUtil.ObjectToString(m_ReputationShowTimes));
			}
			// Resetting the request count means the threshold must be met again before the next
			// prompt.
			m_ReputationReqTimes = 0;
			UserApp.setSharePrefParamValue(theAct, "reputation_req_times", TypeUtil.ObjectToString(m_ReputationReqTimes));
			return true;
		}

		return false;
	}


    /**
     * Takes the file name from the last '/' inclusive and appends it to DCIM/Camera, so
     * "/data/x/shot.png" becomes "<DCIM>/Camera/shot.png"; a path with no '/' makes substring(-1)
     * throw. The copy runs with rewrite false.
     */
    public static void copy2SystemDCIM(String copyFile){
        String fileNameString = copyFile.substring(copyFile.lastIndexOf("/"),copyFile.length());
        String otherNameString = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera" + fileNameString; 
        copyfile(new File(copyFile),new File(otherNameString),false);
    }
    
    /**
     * Checks the source, copies it in 1 KB chunks, toasts success or failure, and on success asks
     * the media scanner to index the target so it appears in the gallery.
     */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
    	Resources res = Cocos2dxActivity.getContext().getResources();
		String copyFail = res.getString(R.string.save_fail);
		String copySuccess = res.getString(R.string.save_success); 
        if (!fromFile.exists()) {
        	UserApp.showToastInThread(Cocos2dxActivity.getContext(), copyFail, false);
            return;
        }
        if (!fromFile.isFile()) {
        	UserApp.showToastInThread(Cocos2dxActivity.getContext(), copyFail, false);
            return;
        }
        if (!fromFile.canRead()) {
        	// An unreadable source shows its absolute path as the toast instead of the failure
        	// text.
        	UserApp.showToastInThread(Cocos2dxActivity.getContext(), fromFile.getAbsolutePath(), false);
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        // FileOutputStream opens without append, so an existing target is truncated and
        // overwritten whether or not rewrite is true; rewrite only adds a delete first.
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }

        // Try-with-resources closes both streams whether the copy finishes or throws.
        try (FileInputStream fosfrom = new FileInputStream(fromFile);
             FileOutputStream fosto = new FileOutputStream(toFile)) {

            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            
            UserApp.showToastInThread(Cocos2dxActivity.getContext(), copySuccess, false);
        	UserApp.LogD("FileCopy", "copy file success");
        } catch (IOException e) {
            e.printStackTrace();
            UserApp.showToastInThread(Cocos2dxActivity.getContext(), copyFail, false);
            // Returning here skips the media scan, so only a completed copy is indexed.
            return;
        }
        //扫描刷新系统相册
        MediaScannerConnection.scanFile(Cocos2dxActivity.getContext(), new String[]{toFile.getAbsolutePath()}, null, null);
    }
    
    /**
     * Any exception from opening the store, such as no app to handle it, is turned into the
     * no-market toast.
     */
    public static void gotoAppStore(String packageName) {
    	try {
    		BaseActivityHelper.gotoMaket(Cocos2dxActivity.getContext(), packageName, null);
    	} catch (Exception e) {
    		UserApp.showToast(Cocos2dxActivity.getContext().getString(R.string.no_market_hint));
    	}
    }
    
    /**
     * Before Honeycomb it reads the legacy text clipboard; from Honeycomb on it joins the text of
     * every item with no separator, so items "ab" and "cd" give "abcd". An empty clip, a null text
     * or any exception leaves the result as "".
     */
    public static String getClipboardMsg(Context ctx) {
    	String msg = "";
        try {
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    		ClipboardManager clipboard = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE); 
	    		msg = clipboard.getText().toString().trim();
        	}else {
		   		android.content.ClipboardManager clipManager = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		        if(clipManager.hasPrimaryClip()){
		            ClipData clipData = clipManager.getPrimaryClip();
		            int count = clipData.getItemCount();
		            UserApp.LogD("GameActHelper", "count = " + count);
		            for (int i = 0; i < count; i++) {
		                ClipData.Item clipdataItem = clipData.getItemAt(i);
		                CharSequence text = clipdataItem.coerceToText(ctx); 
		                msg += text;
		            }
		            UserApp.LogD("GameActHelper", "msg = " + msg);
		        }else {
		        	UserApp.LogD("GameActHelper", "getClipboardMsg is Empty");
		        }
		    }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
        
	    return msg;
	}
    
    /**
     * Reads the clipboard on a new thread and polls every 100 ms up to 5 times, returning whatever
     * has arrived by then, or "" if nothing did. StringBuffer methods are synchronized, so the
     * poller and the reader share the buffer under its lock.
     */
    public static String getClipboardMsg() {
    	final StringBuffer buffer = new StringBuffer("");
    	Thread thread = new Thread() {
    		
	    	public void run() {
	    		// Gives the reading thread its own Looper before it touches the clipboard service.
	    		Looper.prepare();
		    	String string = GameActHelper.getClipboardMsg(Cocos2dxActivity.getContext());
				buffer.append(string);
		    	// The Looper quits before it loops, so the reading thread ends once it has delivered
		    	// its text.
		    	Looper.myLooper().quit();
		    	Looper.loop();
	    	}
    	};
    	thread.start();
    	
    	// 最多等待约500毫秒读取剪贴板
    	int i = 0;
    	// The do-while always sleeps at least once, so even an instant read costs 100 ms, and an
    	// empty clipboard keeps the length at 0 and costs all five waits.
    	do {
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		i++;
    	}while(buffer.length() == 0 && i < 5);
    	
    	UserApp.LogD("GameActHelper", "ClipbordStr = " + buffer.toString());
		return buffer.toString();
    }
    
    /**
     * Toggles between portrait and landscape: if no orientation was requested it flips the current
     * configuration's orientation, otherwise it flips the requested one; any other requested
     * value, such as sensor, is only logged.
     */
    public static void changeScreenOrientation() {
    	Activity act = (Activity) Cocos2dxActivity.getContext();
	    if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
	    	if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	            changeOrientation(act,ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }else if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	            changeOrientation(act,ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
	        else{
	            UserApp.LogD(
	                    "getRequestedOrientation()="
	                            + act.getRequestedOrientation());
	        }
	    }else if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	        changeOrientation(act,ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }else if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	        changeOrientation(act,ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }else {
	        UserApp.LogD(
	                "getRequestedOrientation()="
	                        + act.getRequestedOrientation());
	    }
    }
    
    /**
     * Updates the static orientation field to the matching Configuration constant before asking
     * the activity to rotate; a value that is neither portrait nor landscape is passed on without
     * touching the field.
     */
    private static void changeOrientation(Activity act, int orientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            UserApp.LogD("LANDSCAPE --> PORTRAIT");
            setOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            UserApp.LogD("PORTRAIT --> LANDSCAPE");
            setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        act.setRequestedOrientation(orientation);
    }

    /**
     * Starts an ACTION_VIEW intent on the parsed URL; isBrowser is not read, and failures such as
     * no app to handle the URL are logged.
     */
    public static void openUrl(String url, boolean isBrowser) {
    	try {
	        Intent intent = new Intent();  
	        intent.setAction("android.intent.action.VIEW");
	        Uri content_url = Uri.parse(url);
	        intent.setData(content_url);
	        Cocos2dxActivity.getContext().startActivity(intent);   
	    } catch (Exception e) {
	    	UserApp.LogD("GameActHelper", "网址打开失败:URL = " + url + "; \n错误原因:\n");
	        e.printStackTrace();
	    }
    }

    /**
     * 设置整个Intent串
     */
	public static void setGlobeIntent(String value) {
		DBT_GLOBE_INTENT = value;
	}

	/**
	 * 得到整个Intent串
	 */
	public static String getGlobeIntent() {
		return DBT_GLOBE_INTENT;
	}


	/**
	 * Feedback is shown unless the packaged "ShowFeedback" flag is set to false.
	 */
	public static boolean isShowFeedback() {
		return ContantReader.getAdsContantValueBool("ShowFeedback", true);
	}


	public static boolean isShowShare() {
		return ContantReader.getAdsContantValueBool("ShowShare", true);
	}


	/**
	 * An id with no match gives an empty package name, which is what checkInstallPkg then
	 * receives.
	 */
	public static boolean isAppInstalled(int id) {
		String pkg = getAppPackage(id);
		return UserApp.checkInstallPkg(Cocos2dxActivity.getContext(), pkg);
	}


	/**
	 * True only when "ShowAdsBuyItems" is on and at least one of the banner, interstitial, splash
	 * or video ad flags is also on.
	 */
	public static boolean isShowAdsBuyItems() {
		boolean show = ContantReader.getAdsContantValueBool("ShowAdsBuyItems", false);
		if(show) {
			boolean banner = ContantReader.getAdsContantValueBool("ShowBannerAd", false);
			boolean insert = ContantReader.getAdsContantValueBool("ShowInterstitialAd", false);
			boolean splash = ContantReader.getAdsContantValueBool("ShowSplashAd", false);
			boolean video = ContantReader.getAdsContantValueBool("ShowVideoAd", false);
			if(!banner && !insert && !splash && !video) show = false;
		}
		return show;
	}


	/**
	 * Uses the same id-to-package lookup as isAppInstalled; an unknown id passes an empty name to
	 * openApp.
	 */
	public static void openApp(int id) {
		String pkg = getAppPackage(id);
		UserApp.curApp().openApp(pkg);
	}


	/**
	 * Compares id with each AppID ordinal in turn; an id outside 0 to 5 returns "".
	 */
	public static String getAppPackage(int id) {
		String pkgname = "";
		
		if(AppID.Sina.ordinal() == id){
			pkgname = "com.sina.weibo";
		}else if(AppID.Wechat.ordinal() == id){
			pkgname = "com.tencent.mm";
		}else if(AppID.QQ.ordinal() == id){
			pkgname = "com.tencent.mobileqq";
		}else if(AppID.QQZone.ordinal() == id){
			pkgname = "com.tencent.mobileqq";
		}else if(AppID.Facebook.ordinal() == id){
			pkgname = "com.facebook.katana";
		}else if(AppID.Twitter.ordinal() == id){
			pkgname = "com.twitter.android";
		}
		
		return pkgname;
	}


	public static boolean isShowRealNameRegistration() {
		return ContantReader.getAdsContantValueBool("ShowRealNameRegistration", true);
	}
	
	/**
	 * The platform type the share SDK reports is passed straight to afterShareApp.
	 */
	public static void shareApp(String content) {
		DBTShare.getInstance().shareApp(content, new DBTShare.ShareCallback() {
			@Override
			public void callback(int platType) {
				UserGameHelper.afterShareApp(platType);
			}
		});
	}

	public static int getShareMode() {
		return ContantReader.getAdsContantValueInt("ShareMode", 0);
	}


	public static int getStatusBarHeight(Context ctx) {
		return BaseActivityHelper.getStatusBarHeight(ctx);
	}


	/**
	 * Reads the orientation from the live resource configuration, replacing the portrait default.
	 */
	public static void initOrientation() {
		Context ctx = Cocos2dxActivity.getContext();
		Configuration mConfiguration = ctx.getResources().getConfiguration(); //获取设置的配置信息
		orientation = mConfiguration.orientation; 
	}
	
	public static void setOrientation(int ori) {
		orientation = ori;
	}
	
	public static int getScreenWidth() {
		Cocos2dxActivity ctx = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		return BaseActivityHelper.getScreenWidth(ctx);
	}


	public static int getScreenHeight() {
		Cocos2dxActivity ctx = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		return BaseActivityHelper.getScreenHeight(ctx);
	}


	/**
	 * Loads the native library named by the "android.app.lib_name" manifest meta-data; if the
	 * meta-data bundle is missing, the exception is caught and logged and nothing is loaded.
	 */
	public static void onLoadNativeLibraries(Context ctx) {
    	try {
    		ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
    		String libName = ai.metaData.getString("android.app.lib_name");
    		UserApp.LogD("onLoadNativeLibraries:"+libName);
    		System.loadLibrary(libName);
    		UserApp.LogD("onLoadNativeLibraries01");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * afterShareApp(0) runs right after the system share is launched, not when sharing completes,
	 * and always reports type 0.
	 */
	public static void shareAppBySys(String title, String content, String url) {
		BaseActivityHelper.shareAppBySys(Cocos2dxActivity.getContext(), title, content, url);	
		UserGameHelper.afterShareApp(0);
	}
	
	/**
	 * Same as shareAppBySys but with an image file; it also reports type 0 right away.
	 */
	public static void shareImageBySys(String title, String content, String url, String imgFile) {
		BaseActivityHelper.shareImageBySys(Cocos2dxActivity.getContext(), title, content, url, imgFile);	
		UserGameHelper.afterShareApp(0);
	}


	public static boolean isShowContactInformation() {
		return ContantReader.getAdsContantValueBool("ShowContactInformation", true);
	}


	/**
	 * Picks a reader by DeviceType ordinal; IDFA and any unknown code fall through to "".
	 */
	public static String getDeviceMsg(int type) {
		String msg = "";
		Context ctx = Cocos2dxActivity.getContext();
		if(type == DeviceType.UUID.ordinal()) {
			msg = getDeviceUUID(ctx);
		}else if(type == DeviceType.MAC.ordinal()){
			msg = getDeviceMac(ctx);
		}else if(type == DeviceType.ANDROIDID.ordinal()) {
			msg = getAndroidID(ctx);
		}else if(type == DeviceType.IMEI.ordinal()) {
			msg = getDeviceIMEI(ctx);
		}else if(type == DeviceType.IMSI.ordinal()) {
			msg = getDeviceIMSI(ctx);
		}
		return msg;
	}
	
	/**
	 * Any failure, including a missing Wi-Fi service or a null connection info, leaves the result
	 * "".
	 */
	public static String getDeviceMac(Context ctx) {
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			
			if(info.getMacAddress() != null) {
				mac = info.getMacAddress();
			}
		} catch (Exception e) {
		}
		
		return mac;
	}
	
	/**
	 * Generates a random UUID on first call and saves it in the "GameActHelper" preferences with a
	 * synchronous commit, so later calls return the same value until app data is cleared.
	 */
	public static String getDeviceUUID(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("GameActHelper", Context.MODE_PRIVATE);
        String uniqueId = preferences.getString("uuid", "");
        if (uniqueId == null || uniqueId.length() == 0) {
            UUID uuid = UUID.randomUUID();
            uniqueId = uuid.toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uuid", uniqueId);
            editor.commit();
        }
        
        if(uniqueId == null) {
        	uniqueId = "";
        }
		return uniqueId;
	}


	/**
	 * Exceptions such as a missing phone-state permission, and a null from the service, both
	 * produce "".
	 */
	public static String getDeviceIMSI(Context ctx) {
		String id = "";
		try {
			id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
		}
		if(id == null) id = "";
        
		return id;
	}


	/**
	 * Same handling as getDeviceIMSI: exceptions and null both produce "".
	 */
	public static String getDeviceIMEI(Context ctx) {
		String id = "";
		try {
			id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if(id == null) id = "";
        
		return id;
	}


	/**
	 * Null from the settings provider and any exception both produce "".
	 */
	public static String getAndroidID(Context ctx) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		
		if(androidId == null) {
			androidId = "";
		}
		
		return androidId;
	}


	public static int getAppLocal() {
		return ContantReader.getAdsContantValueInt("AppLocation", 0);
	}
	
	public static int getCommentType() {
		return ContantReader.getAdsContantValueInt("GooglePlayCommentType", 0);
	}
	
	public static int getLikeType() {
		return ContantReader.getAdsContantValueInt("GooglePlayLikeType", 0);
	}
	
	 /** 通过Scheme打开App */
    public static boolean openAppScheme(String pkg, String url) {
    	// Returns true only if the package is installed, enabled and the view intent starts; a
    	// disabled app returns false, an unknown package logs and returns false, and an
    	// ActivityNotFoundException is not caught here.
    	Context ctx = Cocos2dxActivity.getContext();
    	PackageManager packageManager = ctx.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);
            if (applicationInfo.enabled) {
               Uri uri = Uri.parse(url);
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                           ctx.startActivity(intent);
               return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        	UserApp.LogD(String.format("通过Scheme打开App失败,包名:%s, scheme url:%s", pkg, url));
        }
        
        return false;
    }


	/**
	 * An empty tag logs through the one-argument form; a null tag throws on isEmpty().
	 */
	public static void LogD(String TAG, String msg) {
		if(TAG.isEmpty()) {
			UserApp.LogD(msg);
		}else {
			UserApp.LogD(TAG, msg);
		}
	}


	/**
	 * Returns true only when the flag is on, InstallVersion reports an install version, and fewer
	 * than 3 * 24 * 60 * 60 = 259,200 seconds have passed since the build time. A build 2 days old
	 * gives 172,800 seconds, under the limit, so it returns true; at 4 days it returns false.
	 */
	public static boolean isShowOneEntraceForMoreGameStatic() {
		boolean isShowOneEntraceForMoreGame = ContantReader.getAdsContantValueBool("isShowOneEntraceForMoreGame", false);
       	if(isShowOneEntraceForMoreGame) {
       		boolean isInstallVersion = InstallVersion.getInstance().isInstallVersion();
			if(isInstallVersion) {
				long buildTime = CommonUtil.getBuildTime(UserApp.curApp());//应用打包时间
				// Current time is divided into seconds to match the scale of buildTime before
				// subtracting.
				Long currentTime = System.currentTimeMillis()/1000;//当前时间
				if(currentTime - buildTime >= 3*24*60*60) {
					//新用户3天后全部显示
					UserApp.LogE("OneMoreGame", "新用户打包时间超过3天，全部显示多玩法");
				}else {
					UserApp.LogE("OneMoreGame", "新用户3天内，不显示多玩法");
					return true;
				}
			}
       	}
        return false;
	}
	
	public static boolean isShowUserProtocolStatic() {

		return ContantReader.getAdsContantValueBool("isShowUserProtocol", true);
	}

	public static String getMacAdress() {
		return UserApp.getLocalMacAddress(Cocos2dxActivity.getContext());
	}


	/**
	 * ShareSDKUtils.prepare() runs first; MobSDK is initialized only when a key is configured, an
	 * empty key gives a toast instead, and SSO handling is set afterwards in both cases.
	 */
	public static void initShareSDK(MainGameAct act) {
		ShareSDKUtils.prepare();
		
		String mobAppkey = ContantReader.getAdsContantValueString("SHARE_SDK_KEY", "");
		String mobAppsecret = ContantReader.getAdsContantValueString("SHARE_SDK_SECRET", "");
		if(mobAppkey.isEmpty()) {
			UserApp.showToastInThread(act, "没有配置SHARE_SDK_KEY！！！", true);
			UserApp.LogD("没有配置SHARE_SDK_KEY！！！");
		}else{
			MobSDK.init(act, mobAppkey, mobAppsecret);
		}
		
		ShareSDKUtils.disableSSOWhenAuthorize(false);
	}
	
	/**
	 * Looks up a multi-window SDK class by name, builds it with the app and calls isMinimized,
	 * ignoring the result; a missing class or any other failure is only logged.
	 */
	public static void setSamsungSplitScene(){
		try {
			Class<?> SMultiWindowActivity = Class.forName("com.samsung.android.sdk.multiwindow.SMultiWindowActivity");
			Constructor<?> constructor = SMultiWindowActivity.getConstructor(Context.class);
			Object multiWindowActivity = constructor.newInstance(GameApp.curApp());
			Method method = SMultiWindowActivity.getMethod("isMinimized");
			method.invoke(multiWindowActivity);
		} catch (Exception e) {
			UserApp.LogD("samsung multiwindow error");
		}
	}
	
	/**
	 * Runs only when the "BDAPPKEY" manifest value is non-empty; the stats class is found by name
	 * at runtime, so its absence becomes a caught, logged exception.
	 */
	public static void baiduStatisticsOnResume(MainGameAct act){
		if(!UserApp.getAndroidValueStatic("BDAPPKEY").equals("") 
				&& UserApp.getAndroidValueStatic("BDAPPKEY").length() > 0){
			try {
				Class<?> className = Class.forName("com.baidu.mobstat.StatService");
				Method method = className.getMethod("onResume", Context.class);
				method.invoke(className.newInstance(), act);
			} catch (Exception e) {
				UserApp.LogD("Baidu Stat onResume Failed");
			}
		}
	}
	
	/**
	 * Mirror of baiduStatisticsOnResume, invoking onPause under the same key check.
	 */
	public static void baiduStatisticsOnPause(MainGameAct act){
		if(!UserApp.getAndroidValueStatic("BDAPPKEY").equals("") 
				&& UserApp.getAndroidValueStatic("BDAPPKEY").length() > 0){
			try {
				Class<?> className = Class.forName("com.baidu.mobstat.StatService");
				Method method = className.getMethod("onPause", Context.class);
				method.invoke(className.newInstance(), act);
			} catch (Exception e) {
				UserApp.LogD("Baidu Stat onPause Failed");
			}
		}
	}
	
	public static void setGlobeIntent(Intent intent) {
		
		if(intent != null && "dbtopen".equals(intent.getScheme())) {
			try {
				String url = intent.getDataString();
				Map<String, Object> map = getUrlParams(url);
				if(map.containsKey("msg")) {
					String msg = TypeUtil.ObjectToString(map.get("msg"));
					GameActHelper.setGlobeIntent(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Parses the text after the first '?', or the whole string when there is none, since indexOf
	 * returns -1 and -1 + 1 is 0. Pieces split on '&' are kept only if they split on '=' into
	 * exactly two parts, so "a=b=c" and "flag" are dropped, and a repeated key keeps its last
	 * value. A null url throws.
	 */
	public static Map<String, Object> getUrlParams(String url) {
		String paramStr = url.substring(url.indexOf("?") + 1, url.length());
		UserApp.LogD("scheme param:" + paramStr);
		Map<String, Object> map = new HashMap<String, Object>();
		String[] params = paramStr.split("&");
		
		for (int i = 0; i < params.length; i++) {
			String[] p = params[i].split("=");
			if (p.length == 2) {
				map.put(p[0], p[1]);
			}
		}
		
		if(params.length == 0) {
			String[] p = paramStr.split("=");
			if (p.length == 2) {
				map.put(p[0], p[1]);
			}
		}

		return map;
	}


	/**
	 * Reports success as loginCallback(1, user info text) and failure as loginCallback(0,
	 * message).
	 */
	public static void loginStatic() {
		final Context ctx = Cocos2dxActivity.getContext();
		LoginDelegate delegate = new LoginDelegate() {
			
			@Override
			public void onLoginSuccess(UserInfo userInfo) {
				UserApp.LogD("Login Utils", "登入成功:" + userInfo.userId );
				UserGameHelper.loginCallback(1 , userInfo.toString(ctx));
			}
			
			@Override
			public void onLoginFailed(int code , String msg) {
				UserApp.LogD("Login Utils", "登入失败， code = " + code + ", msg = " + msg );
				UserGameHelper.loginCallback(0 , msg);
			}
		};
		LoginUtil.getInstance().gameStartLogin(ctx, delegate);
	}


	/**
	 * Does nothing on devices without a vibrator; from Lollipop on, it tags the vibration with
	 * game usage attributes.
	 */
	public static void vibrateStatic(long milliseconds) {
		Context context = Cocos2dxActivity.getContext();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator()) {
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	                AudioAttributes audioAttributes = new AudioAttributes.Builder()
	                        .setUsage(AudioAttributes.USAGE_GAME).build();
	                vibrator.vibrate(milliseconds, audioAttributes);
	            } else {
	                vibrator.vibrate(milliseconds);
	            }
		}
	}


	public static void setDelayInitThirtySDK() {
		delayInitThirtySDK = true;
	}
	
	public static boolean getDelayInitThirtySDK() {
		return delayInitThirtySDK;
	}
	
	public static void delayInitThirtySDK() {
		// The flag is cleared before the activity call, so getDelayInitThirtySDK reads false even
		// if that call throws.
		delayInitThirtySDK = false;
		((Cocos2dxActivity)Cocos2dxActivity.getContext()).delayInitThirtySDK();
	}


	public static boolean isRequestLocationInEeaOrUnknownStatic() {
		return GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(Cocos2dxActivity.getContext());
	}


	/**
	 * Posts to the UI thread because the dialog must be created there.
	 */
	public static void showGDPRDialogStatic() {
		Activity act = (Activity) Cocos2dxActivity.getContext();
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GDPRHelperTemplate.getInstance().showGDPRInApp(Cocos2dxActivity.getContext());
			}
		});
	}


	/**
	 * Only the success callback is given, so the game hears back only when an image path is
	 * returned.
	 */
	public static void requsetCameraStatic() {
		MainGameAct act = (MainGameAct) Cocos2dxActivity.getContext();
		act.requsetCameraAlbum("camera", true, 1, 1, new ComImagePickBack() {
			
			@Override
			public void onImagePickSuccess(String path) {
				UserApp.LogD("CameraUtil", "图片获取成功:" + path);
				UserGameHelper.imagePickCallback(path);
			}
		});
		
	}


	public static void requsetAlbumStatic() {
		MainGameAct act = (MainGameAct) Cocos2dxActivity.getContext();
		act.requsetCameraAlbum("album", true, 1, 1, new ComImagePickBack() {
			
			@Override
			public void onImagePickSuccess(String path) {
				UserApp.LogD("CameraUtil", "图片获取成功:" + path);
				UserGameHelper.imagePickCallback(path);
			}
		});
	}


	/**
	 * Camera and album permission results go to the same cameraAlbumPermissionCallback, so the
	 * result alone does not say which one was checked.
	 */
	public static void requestCameraPermissionStatic() {
		MainGameAct act = (MainGameAct) Cocos2dxActivity.getContext();
		act.checkCameraPermission(new ComCheckPermission() {
			
			@Override
			public void onPermissionResult(boolean permission) {
				UserApp.LogD("CameraUtil", "拍照权限检查:" + permission);
				UserGameHelper.cameraAlbumPermissionCallback(permission);
			}
		});
		
	}


	public static void requestAlbumPermissionStatic() {
		MainGameAct act = (MainGameAct) Cocos2dxActivity.getContext();
		act.checkAlbumPermission(new ComCheckPermission() {
			
			@Override
			public void onPermissionResult(boolean permission) {
				UserApp.LogD("CameraUtil", "相册权限检查:" + permission);
				UserGameHelper.cameraAlbumPermissionCallback(permission);
			}
		});
	}


	/**
	 * Opens this app's system details page, where its permissions can be changed, built from a
	 * "package:" URI.
	 */
	public static void jumpToSetAccessRightStatic() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
        Uri uri = Uri.fromParts("package", Cocos2dxActivity.getContext().getPackageName(), null);  
        intent.setData(uri);  
        Cocos2dxActivity.getContext().startActivity(intent);
	}


	/**
	 * Opens the top-level system settings screen.
	 */
	public static void jumpToSettingStatic() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_SETTINGS);
        Cocos2dxActivity.getContext().startActivity(intent);
	}


	/**
	 * Builds the QR image on the calling thread and returns its path.
	 */
	public static String createQRcodeSyncStatic(String content, int widthPix, int heightPix) {
		return EncodingUtils.getPathQRCode(Cocos2dxActivity.getContext(), content, widthPix, heightPix);
	}


	/**
	 * Runs the same generation on the app thread pool and delivers the path through
	 * createQRcodeCallback.
	 */
	public static void createQRcodeAsyncStatic(final String content, final int widthPix, final int heightPix) {
		UserApp.curApp().getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				String pathQRCode = EncodingUtils.getPathQRCode(Cocos2dxActivity.getContext(), content, widthPix, heightPix);
				UserGameHelper.createQRcodeCallback(pathQRCode);
			}
		});
	}


	/**
	 * Returns "" when external storage is neither mounted nor built in, or when
	 * getExternalCacheDir returns null.
	 */
	public static String getExternalCacheDirPathStatic() {
		Context ctx = Cocos2dxActivity.getContext().getApplicationContext();
		String cachePath = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
				!Environment.isExternalStorageRemovable()) {
			File cacheDir = ctx.getExternalCacheDir();
			if (cacheDir != null) {
				cachePath = cacheDir.getPath();
			}
		}
		
		return cachePath;
	}


	public static void showUpdateDalogStatic() {
		UpdateManager.getInstance(Cocos2dxActivity.getContext()).showUpdateDialog();
	}


	/**
	 * Uses the online "PolicyUrl" when it is non-empty, otherwise a built-in Chinese page for the
	 * "zh_CN" locale and an English page for all others.
	 */
	public static String getPolicyUrl(Context ctx) {
		String onLineUrl = BaseActivityHelper.getOnlineConfigParams(ctx, "PolicyUrl");
		if(TextUtils.isEmpty(onLineUrl)) {
			if("zh_CN".equals(UserApp.getAppLanguage(ctx))) {
				onLineUrl = "https://policy.example/app/xieyi/common/index_cn.html";
			}else {
				onLineUrl = "https://policy.example/app/xieyi/common/index_en.html";
			}
		}
		return onLineUrl;
	}


	/**
	 * All six getters and setters below share the "Cocos2dxPrefsFile" preference file, so a value
	 * set here is what the matching getter reads; reading a key stored under another type throws
	 * ClassCastException.
	 */
	public static String getGameUserDefalutStringValue(Context ctx, String name, String defValue) {
		SharedPreferences app_params = ctx.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return app_params.getString(name, defValue);
	}


	public static boolean getGameUserDefalutBooleanValue(Context ctx, String name, boolean defValue) {
		SharedPreferences app_params = ctx.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return app_params.getBoolean(name, defValue);
	}


	public static int getGameUserDefalutIntValue(Context ctx, String name, int defValue) {
		SharedPreferences app_params = ctx.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return app_params.getInt(name, defValue);
	}


	/**
	 * commit() writes to disk synchronously, so these setters block the calling thread until the
	 * write finishes.
	 */
	public static void setGameUserDefalutStringValue(Context ctx, String name, String value) {
		SharedPreferences app_params = ctx.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		app_params.edit().putString(name, value).commit();
	}


	public static void setGameUserDefalutBooleanValue(Context ctx, String name, boolean value) {
		SharedPreferences app_params = ctx.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		app_params.edit().putBoolean(name, value).commit();
	}


	public static void setGameUserDefalutIntValue(Context ctx, String name, int value) {
		SharedPreferences app_params = ctx.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		app_params.edit().putInt(name, value).commit();
	}

	/**
	 * Runs the login on the UI thread and passes inOrOut to DBTLogin unchanged; results reach
	 * loginCallback with 1 or 0 as in loginStatic.
	 */
	public static void loginComStatic(final int inOrOut) {
		final Context ctx = Cocos2dxActivity.getContext();
		((Activity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LoginDelegate delegate = new LoginDelegate() {
					
					@Override
					public void onLoginSuccess(UserInfo userInfo) {
						UserApp.LogD("Login Utils", "登入成功:" + userInfo.userId );
						UserGameHelper.loginCallback(1 , userInfo.toString(ctx));
					}
					
					@Override
					public void onLoginFailed(int code , String msg) {
						UserApp.LogD("Login Utils", "登入失败， code = " + code + ", msg = " + msg );
						UserGameHelper.loginCallback(0 , msg);
					}
				};
				DBTLogin login = new DBTLogin();
				login.login((Activity) ctx, inOrOut, delegate);
			}
		});
	}

	/**
	 * Returns the packaged "showOfflineAds" integer, 0 when it is not set.
	 */
	public static int showOfflineAdsStatic() {
		return ContantReader.getAdsContantValueInt("showOfflineAds", 0);
	}
}
