package com.weltaria.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.camera.CameraUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * Screen helpers shared by the app's activities. The statistics, push, crash-report and
 * feedback-sync services of the app store builds are not part of this project: their calls only
 * log.
 */
public class BaseActivityHelper {
	static final String TAG = "BaseActivityHelper";
	static final String MARKET_URL = "market://details?id=";
	/**
	 * showCommentForResult uses this code, so the market page's result comes back with 119.
	 */
	public static final int REQUEST_CODE_COMMENT = 119;

	protected Activity theAct = null;

	/** The game screen's feed-ad widgets; its handler holds it only weakly. */
	private static Cocos2dxAdsViewHelper adsViewHelper;

	public BaseActivityHelper() {
	}

	public void init(Activity act) {
		theAct = act;
	}

	public static void setDebugMode(boolean debug) {
		UserApp.LogD(TAG, "debug mode:" + debug);
	}

	public static void syncFeedback(Context ctx) {
		UserApp.LogD(TAG, "syncFeedback");
	}

	public static void initServerURL(Context ctx) {
		UserApp.LogD(TAG, "initServerURL");
	}

	public static void startPushServices(Context ctx) {
		UserApp.LogD(TAG, "startPushServices");
	}

	public static void initStatistics(Context ctx, ExecutorService threadPool) {
		UserApp.LogD(TAG, "initStatistics");
	}

	public static void reportError(Context ctx, String err) {
		UserApp.LogE(TAG, err);
	}

	public static void uploadDownAndOpenInThread() {
		UserApp.LogD(TAG, "uploadDownAndOpenInThread");
	}

	public static void initBuglyStatic(Context ctx) {
		UserApp.LogD(TAG, "initBugly");
	}

	public static void onKillProcess(Context ctx) {
		UserApp.LogD(TAG, "onKillProcess");
	}

	public static void onResume(Activity act) {
		UserApp.LogD(TAG, "onResume " + act.getClass().getName());
	}

	public static void onPause(Activity act) {
		UserApp.LogD(TAG, "onPause " + act.getClass().getName());
	}

	//================ 在线参数 ================
	public static void updateOnlineConfig(Context ctx) {
		DBTOnlineConfigAgent.init(ctx).updateOnlineConfig();
	}

	public static String getOnlineConfigParams(String key) {
		return DBTOnlineConfigAgent.getConfigParams(key);
	}

	/**
	 * ctx is not used; this gives the same value as the one-argument form.
	 */
	public static String getOnlineConfigParams(Context ctx, String key) {
		return DBTOnlineConfigAgent.getConfigParams(key);
	}

	//================ 屏幕 ================
	public static int getScreenWidth(Context ctx) {
		return CommonUtil.getScreenWidth(ctx);
	}

	public static int getScreenHeight(Context ctx) {
		return CommonUtil.getScreenHeight(ctx);
	}

	public static int getStatusBarHeight(Context ctx) {
		int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// 0 when the system has no such dimension.
		return (resourceId > 0) ? ctx.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	public static void hideVirtualNavigation(Activity act) {
		// IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide again.
		act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static void setDisplayCutoutMode(Activity act, int mode) {
		// layoutInDisplayCutoutMode exists only from Android P; on earlier versions this does
		// nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			Window window = act.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = mode;
			window.setAttributes(lp);
		}
	}

	public static void quitFullScreen(Activity act) {
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * The game screen's start: its ads are requested, and the game's feed-ad widgets go over its
	 * content frame.
	 */
	public static void initGameStatic(Activity act) {
		// Ads are requested before the widgets go over android.R.id.content. Each call replaces
		// the one static widget helper.
		AdsManagerTemplate.getInstance().startRquestAds(act);
		adsViewHelper = new Cocos2dxAdsViewHelper(act, (FrameLayout) act.findViewById(android.R.id.content));
	}

	//================ 界面 ================
	/**
	 * The app has no guide screen: the main screen is shown instead.
	 */
	public static void showGuide(Activity act) {
		showMain(act);
	}

	/**
	 * Opens the activity that the manifest gives the action "&lt;package&gt;.MAIN".
	 */
	public static void showMain(Activity act) {
		// The action must match an intent filter in the manifest, and setPackage keeps it inside
		// this app. If nothing matches, startActivity throws ActivityNotFoundException, which is
		// not caught here.
		Intent intent = new Intent(act.getPackageName() + ".MAIN");
		intent.setPackage(act.getPackageName());
		act.startActivity(intent);
	}

	public static void shareApp(Activity act) {
		// The app name is both the title and the text; the link is the market page of this
		// package.
		shareAppBySys(act, act.getString(R.string.app_name), act.getString(R.string.app_name),
				MARKET_URL + act.getPackageName());
	}

	public static void shareAppBySys(Context ctx, String title, String content, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		startIntent(ctx, Intent.createChooser(intent, title));
	}

	/**
	 * Shares the image file with the text, through the FileProvider.
	 */
	public static void shareImageBySys(Context ctx, String title, String content, String url, String imgFile) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		intent.putExtra(Intent.EXTRA_STREAM, CameraUtil.getUriFromFile(ctx, new File(imgFile)));
		// The read grant lets the receiving app open the content URI of the image.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startIntent(ctx, Intent.createChooser(intent, title));
	}

	/**
	 * A mail to the developers, with the app, version and device in it.
	 */
	public static void showFeedback(Context ctx) {
		// "mailto:" with no address leaves the recipient to the user. SENDTO limits the choice to
		// mail apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name) + " "
				+ UserApp.getVersionName(ctx));
		intent.putExtra(Intent.EXTRA_TEXT, UserApp.getMode() + " " + UserApp.getOsVersion());
		startIntent(ctx, intent);
	}

	/**
	 * The app's page in the system settings.
	 */
	public static void showPreferences(Activity act) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", act.getPackageName(), null));
		startIntent(act, intent);
	}

	//================ 评论 ================
	/**
	 * Opens the market page of pkg, in the market app marketPkg when it is given. Throws
	 * ActivityNotFoundException when no market is installed.
	 */
	public static void gotoMaket(Context ctx, String pkg, String marketPkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + pkg));
		// With marketPkg null, the system picks any app that handles market links.
		if (marketPkg != null) {
			intent.setPackage(marketPkg);
		}
		// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * True when the app's market page was opened.
	 */
	public static boolean showComment(Context ctx) {
		try {
			gotoMaket(ctx, ctx.getPackageName(), null);
			return true;
		} catch (ActivityNotFoundException e) {
			UserApp.showToast(ctx, ctx.getString(R.string.no_market_hint));
			return false;
		}
	}

	/**
	 * The market page of the app, for a result with request code 119.
	 */
	public static void showCommentForResult(Activity act) {
		try {
			// act is an activity, so no NEW_TASK flag is needed here, unlike in gotoMaket.
			act.startActivityForResult(new Intent(Intent.ACTION_VIEW,
					Uri.parse(MARKET_URL + act.getPackageName())), REQUEST_CODE_COMMENT);
		} catch (ActivityNotFoundException e) {
			UserApp.showToast(act, act.getString(R.string.no_market_hint));
		}
	}

	//================ 资源 ================
	/**
	 * A drawable of an image in assets; null when there is none.
	 */
	public static Drawable getAssetImage(Context ctx, String fileName) {
		try {
			InputStream in = ctx.getAssets().open(fileName);
			try {
				return new BitmapDrawable(ctx.getResources(), in);
			} finally {
				// The stream is closed even when decoding throws. Any error, including a missing
				// file, gives null.
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike gotoMaket, a missing activity is only logged here and never thrown.
	 */
	private static void startIntent(Context ctx, Intent intent) {
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UserApp.LogE(TAG, "no activity for " + intent);
		}
	}
}
