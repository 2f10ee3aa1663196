/*
 * Detects whether the screen has a notch or cut-out and records its size, using a separate
 * device-specific check for each device family: reflection into system classes, a package-manager
 * feature flag, or a system property. The constructor tries the checks in a fixed order, stops at
 * the first one that reports a notch, and copies that check's four-entry size array into the
 * public fields. getInstance keeps one shared instance, so detection runs once per process and
 * later calls reuse its results.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserSystemProperties;

import java.lang.reflect.Method;

public class NotchInScreen {
    public enum ScreenType {
        LIUHAI, //刘海
        LOUKONG,//打孔
    }
    
	public static final String TAG = "NotchInScreen";
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;

    private static NotchInScreen instance = null;

    public int top_height = 0;
    public int top_width = 0;
    public int bottom_height = 0;
    public int bottom_width = 0;
    
    public boolean hasNotchInScreen = false;
    public boolean needSetGamePadding = false;

    public NotchInScreen(Context context){
    	// Stays all zeros when no check matches; every size array is ordered top width, top
    	// height, bottom width, bottom height.
    	int[] ret = new int[4];
    	// The first match wins, so a device that passes two checks gets the size from the earlier
    	// one; only the second branch sets needSetGamePadding.
    	if (hasNotchInScreenHuawei(context)){
    		hasNotchInScreen = true;
    		needSetGamePadding = false;
    		ret = getNotchSizeHuawei(context);
        }else if (hasNotchInScreenOppo(context)){
        	hasNotchInScreen = true;
    		needSetGamePadding = true;
    		ret = getNotchSizeOppo(context);
        }else if (hasNotchInScreenVivo(context)){
        	hasNotchInScreen = true;
    		needSetGamePadding = false;
    		ret = getNotchSizeVivo(context);
        }else if (hasNotchInScreenXiaomi(context)){
        	hasNotchInScreen = true;
    		needSetGamePadding = false;
    		ret = getNotchSizeXiaomi(context);
        }
    	
    	if(hasNotchInScreen){
    		top_width = ret[0];
    		top_height = ret[1];
    		bottom_width = ret[2];
    		bottom_height = ret[3];
    	}
    	UserApp.LogD(String.format("needSetGamePadding = %b, hasNotchInScreen=%b, {%d, %d, %d, %d}",needSetGamePadding,hasNotchInScreen,
    			top_width,top_height,bottom_width,bottom_height));
    }

    /**
     * The context from the first call builds the instance; contexts passed in later calls are
     * ignored.
     */
    public static synchronized NotchInScreen getInstance(Context mContext) {
        if (instance == null) {
            synchronized (NotchInScreen.class) {
                if (instance == null) {
                	instance = new NotchInScreen(mContext);
                }
            }
        }
        return instance;
    }
    
    //#region 华为
  	public static boolean hasNotchInScreenHuawei(Context context) {
		boolean ret = false;
  		// The outer Throwable catch also swallows Errors raised while loading or calling the
  		// class, so the check returns false instead of crashing on other devices.
  		try {
  			try {
  				ClassLoader cl = context.getClassLoader();
  				Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
  				Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
  				ret = TypeUtil.ObjectToBooleanDef(get.invoke(HwNotchSizeUtil),false);
  			} catch (Exception e) {
  				UserApp.LogD("NotchInScreen", "huawei hasNotchInScreen Exception");
  			}
  		} catch (Throwable e) {
  		}
        UserApp.LogD("NotchInScreen","huawei hasNotchInScreen:" + ret);
  		return ret;
  	}
  	
  	public static int[] getNotchSizeHuawei(Context context) {
		int[] ret = new int[4];
  		try {
  			try {
  				ClassLoader cl = context.getClassLoader();
  				Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
  				Method get = HwNotchSizeUtil.getMethod("getNotchSize");
  				int[] ret_huawei = (int[]) get.invoke(HwNotchSizeUtil);
  				//0: 刘海的宽度；1:刘海的高度
  				ret[0] = ret_huawei[0];
  				ret[1] = ret_huawei[1];
  			} catch (Exception e) {
  				UserApp.LogD("NotchInScreen", "huawei getNotchSize Exception");
  			}
  		} catch (Throwable e) {
  		}
  		return ret;
  	}
  	//#endregion
  	
  	//#region oppo
  	/**
	 * OPPO
	 */
	public static boolean hasNotchInScreenOppo(Context context){
		// Detection uses only a system feature flag and queries no size, so getNotchSizeOppo
		// returns fixed values.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}
	  	
	public static int[] getNotchSizeOppo(Context context) {
		int[] ret = new int[4];
		// Fixed top width 324 and top height 80; both bottom entries stay 0.
		ret[0] = 324;
        ret[1] = 80;
  		return ret;
  	}
	//#endregion
  	
  	//#region vivo
  	/**
	 * vivo
 	 */
	public static boolean hasNotchInScreenVivo(Context context){
		boolean ret = false;
		try {
			try {
				ClassLoader cl = context.getClassLoader();
				Class FtFeature = cl.loadClass("android.util.FtFeature");
				Method get = FtFeature.getMethod("isFeatureSupport",int.class);
				// NOTCH_IN_SCREEN_VOIO is passed to isFeatureSupport; the result is turned into a
				// string and parsed, so only a value that reads "true" in any case counts.
				ret = Boolean.parseBoolean(TypeUtil.ObjectToString(get.invoke(FtFeature,NOTCH_IN_SCREEN_VOIO)));
			} catch (Exception e) {
				UserApp.LogD("NotchInScreen", "vivo hasNotchInScreen Exception");
			}
		} catch (Throwable e) {
		}
		UserApp.LogD("NotchInScreen","vivo hasNotchInScreen:" + ret);
  		return ret;
	}

	public static int[] getNotchSizeVivo(Context context) {
  		// Top and bottom both take the full screen width, and their height is 50 passed through
  		// CommonUtil.dip2px.
  		int HEIGHT = CommonUtil.dip2px(context,50);//默认是50
  		int WIDTH = CommonUtil.getScreenWidth(context);
		int[] ret = new int[4];
		ret[0] = WIDTH;
        ret[1] = HEIGHT;
        ret[2] = WIDTH;//默认为WIDTH
        ret[3] = HEIGHT;//默认为HEIGHT
  		return ret;
  	}
	//#endregion
	
	//#region xiaomi
	public static boolean hasNotchInScreenXiaomi(Context context){
        int miui_notch = UserSystemProperties.getInt("ro.miui.notch", 0);
        // Only the property value 1 counts; a missing property reads as the default 0.
        return miui_notch == 1;
    }

    public static int[] getNotchSizeXiaomi(Context context) {
    	// getIdentifier returns 0 when the platform has no such dimen, which leaves the height at
    	// 0; ret[1] is the only entry this method can set to a non-zero value.
    	int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int HEIGHT = 0;
        if (resourceId > 0) {
        	HEIGHT = context.getResources().getDimensionPixelSize(resourceId);
        }
		int[] ret = new int[4];
		ret[0] = 0;
        ret[1] = HEIGHT;
        ret[2] = 0;
        ret[3] = 0;
        return ret;
    }
	//#endregion
}
