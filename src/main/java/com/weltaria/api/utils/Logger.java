/*
 * Logs only while isDebug is true. The short keys "ban", "itst" and "splash" map to their tag
 * constants, and every other tag, including null, falls back to TAG.
 */
package com.weltaria.api.utils;

import android.util.Log;

public class Logger
{
	public static final String TAG = "API";
	public static final String TAGB = "API Banner";
	public static final String TAGI = "API Insert";
	public static final String TAGS = "API Splash";
	public static boolean isDebug = false;

	public static void LogD(String tag, String info)
	{
		if (isDebug)
		{
			Log.d(getTag(tag), info);
		}
	}
	
	public static void LogW(String tag, String info)
	{
		if (isDebug)
		{
			Log.w(getTag(tag), info);
		}
	}
	
	public static void LogE(String tag, String info)
	{
		if (isDebug)
		{
			Log.e(getTag(tag), info);
		}
	}

	private static String getTag(String tag)
	{
		if ("ban".equals(tag))
		{
			return TAGB;
		}
		else if ("itst".equals(tag))
		{
			return TAGI;
		}
		else if ("splash".equals(tag))
		{
			return TAGS;
		}
		else
		{
			return TAG;
		}
	}
}
