/*
 * Small helpers for display metrics, random numbers and the build time in the app's meta-data.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Random;

public class CommonUtil {
	private static final Random random = new Random();

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. For example,
		// 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int getRandom(int min, int max) {
		// nextInt needs max - min + 1 to be positive. For min 3 and max 5, nextInt(3) gives 0 to
		// 2, which becomes 3 to 5.
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * The BUILD_TIME meta-data of the app, in seconds; 0 when it is missing.
	 */
	public static long getBuildTime(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// When the app has no meta-data bundle, the exception this throws is caught below and
			// 0 is returned.
			return TypeUtil.ObjectToLongDef(appInfo.metaData.get("BUILD_TIME"), 0);
		} catch (Exception e) {
			return 0;
		}
	}
}
