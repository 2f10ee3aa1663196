package com.weltaria.common;

import java.lang.reflect.Field;

/**
 * Reads optional constants by reflection so this module builds without the ads class present.
 */
public class ContantReader {

	static String AdsConstantClass = "com.weltaria.ad.AdsConstant"; 
	public static boolean getAdsContantValueBool(String key,boolean defValue)
	{
		// A missing class, missing field or wrong type all end in the catch, so the caller's
		// default is returned and only a debug line is logged.
		try {
			Class<?> adsConstantClass = Class.forName(AdsConstantClass);
			Field fvlaue = adsConstantClass.getField(key);
			// The argument to get is ignored for a static field; an instance field would fail here
			// and fall back to the default.
			Object obj = fvlaue.get(adsConstantClass);
			defValue = (Boolean) obj;
		} catch (Exception e) {
			UserApp.LogD(ContantReader.class.getName(), String.format("AdsConstant不存在%s变量", key));
		}
		return defValue;
	}
	
	public static String getAdsContantValueString(String key,String defValue)
	{
		try {
			Class<?> adsConstantClass = Class.forName(AdsConstantClass);
			Field fvlaue = adsConstantClass.getField(key);
			Object obj = fvlaue.get(adsConstantClass);
			defValue = (String) obj;
		} catch (Exception e) {
			UserApp.LogD(ContantReader.class.getName(), String.format("AdsConstant不存在%s变量", key));
		}
		return defValue;
	}
	
	public static int getAdsContantValueInt(String key,int defValue)
	{
		try {
			Class<?> adsConstantClass = Class.forName(AdsConstantClass);
			Field fvlaue = adsConstantClass.getField(key);
			Object obj = fvlaue.get(adsConstantClass);
			defValue = (Integer) obj;
		} catch (Exception e) {
			UserApp.LogD(ContantReader.class.getName(), String.format("AdsConstant不存在%s变量", key));
		}
		return defValue;
	}
	
	
}
