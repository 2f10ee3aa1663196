/*
 * Static helpers for the ad SDK. They derive a file name from a URL, scale a bitmap or banner size
 * to density-converted pixel bounds, check whether a given activity is on top of an unlocked
 * screen, look up generated resource ids by reflection, and encode or decode URL text with UTF-8
 * as the default. The methods keep no state of their own, and only isForeground calls another
 * helper here, screenIsBlack, to check the lock screen.
 */
package com.weltaria.api.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class SDKFunc {

	public static String getUrlFileName(String url) {
		if (url == null) {
			Logger.LogD("", "getFileName url 为空");
			return null;
		}

		String[] urlArray = url.split("/");
		String fileName = urlArray[urlArray.length - 1];
		if (!fileName.contains(".")) {
			Logger.LogD("", "getFileName url不是文件");
			fileName = null;
		}

		return fileName;
	}

	// 图片自适应
	public static Bitmap resizeImage(Context ctx, Bitmap bitmap, int h) {
		// Scales both axes by one factor so that the new height equals h after
		// RequestUtil.changeDensity. For example, a 200x100 bitmap with a 150 px target gets scale
		// 1.5 and becomes 300x150; the bitmap must be non-null with a non-zero height.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置想要的大小

		int newHeight = RequestUtil.changeDensity(ctx, h);
		// 计算缩放比例
		float scale = ((float) newHeight) / height;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// 得到新的图片
		Bitmap newbm = Bitmap
				.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return newbm;
	}

	@SuppressWarnings("deprecation")
	public static boolean isForeground(Context ctx) {
		// The class name comes from ctx itself, so the check only passes when ctx is the very
		// activity class shown at the top of the most recent task.
		String className = ctx != null ? ctx.getClass().getName() : null;

		if (ctx != null && !TextUtils.isEmpty(className)) {
			ActivityManager activityManager = (ActivityManager) ctx
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(ctx.getPackageName())) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						if (screenIsBlack(ctx)) {
							return false;
						}
						List<ActivityManager.RunningTaskInfo> list = activityManager
								.getRunningTasks(1);
						if (list != null && list.size() > 0) {
							ComponentName cpn = list.get(0).topActivity;
							if (className.equals(cpn.getClassName())) {
								return true;
							}
						}

					}
					// Only the first process entry whose name equals the package is examined;
					// whether or not it matched, the loop stops here.
					break;
				}
			}
		}
		return false;
	}

	private static boolean screenIsBlack(Context ctx) {
		KeyguardManager mKeyguardManager = (KeyguardManager) ctx
				.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, which makes isForeground report false even when
		// the process has foreground importance.
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	public static AdSize getBannerSize(Context ctx, int adWidth, int adHeight) {
		AdSize adSize = new AdSize();
		// 获取的手机屏幕宽度
		int screenWidth = RequestUtil.getDeviceSceenWidth(ctx);
		// 获取的手机屏幕高度
		RequestUtil.getDeviceSceenHeight(ctx);
		// banner最大高度（像素）
		int bannerMaxHeight = RequestUtil.changeDensity(ctx, 100);
		// First fits the height to 100 converted to pixels, then falls back to fitting the screen
		// width. For example, a 320x50 ad with a 200 px bound gives scale 4 and width 1280; on a
		// 1080 px screen the scale becomes 3.375, so the result is 1080x168.
		float scale = ((float) bannerMaxHeight) / adHeight;
		if (adWidth * scale > screenWidth) {
			// 如果缩放后的宽度大于屏幕宽度，以宽度为基准缩放
			scale = ((float) screenWidth) / adWidth;
		}
		// The casts truncate toward zero, so the result can be a pixel short of the exact scaled
		// size.
		adSize.width = (int) (adWidth * scale);
		adSize.height = (int) (adHeight * scale);
		return adSize;
	}

	public static int getIdByName(Context context, String typeName, String name) {
		int id = -1;
		try {
			String packageName = context.getPackageName();
			// Inner classes of the generated R class are named like "pkg.R$drawable", and the part
			// after "$" is compared with typeName. Any failure, or no matching type, leaves the
			// result at -1.
			Class<?> rClass = Class.forName(packageName + ".R");
			Class<?>[] rClassArr = rClass.getClasses();
			Class desireClass = null;
			for (int i = 0; i < rClassArr.length; i++) {
				String innerClass$ClassName = rClassArr[i].getName();
				if (innerClass$ClassName.split("\\$")[1].equals(typeName)) {
					desireClass = rClassArr[i];
					break;
				}
			}
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (Exception e) {
			Logger.LogE("API", name + " is not exits");
		}
		return id;
	}

	public static boolean isUrl(String url) {
		// Only rejects null or empty text; the format is not checked.
		return url != null && url.length() != 0;
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static String urlEncode(String v) {
		return urlEncodeEx(v, "UTF-8");
	}

	/**
	 * A null input gives "", and an unsupported encoding name returns the input unchanged instead
	 * of throwing.
	 */
	public static String urlEncodeEx(String v, String enc) {
		if (v == null) {
			return "";
		}

		try {
			return URLEncoder.encode(v, enc);
		} catch (UnsupportedEncodingException e) {
		}

		return v;
	}

	public static String urlDecode(String v) {
		return urlDecodeEx(v, "UTF-8");
	}

	/**
	 * Only an unsupported encoding is caught, and it returns v as given; other exceptions from
	 * URLDecoder, such as a malformed percent sequence, reach the caller.
	 */
	public static String urlDecodeEx(String v, String enc) {
		try {
			return URLDecoder.decode(v, enc);
		} catch (UnsupportedEncodingException e) {
		}

		return v;
	}
}
