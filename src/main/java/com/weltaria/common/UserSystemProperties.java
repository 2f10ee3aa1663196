package com.weltaria.common;

import java.lang.reflect.Method;

/**
 * Reads system properties (android.os.SystemProperties is hidden, so it is reached by reflection).
 */
public class UserSystemProperties {

	public static int getInt(String key, int defValue) {
		try {
			Method getInt = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
			// Any reflection failure returns defValue, so callers always get a value.
			return (Integer) getInt.invoke(null, key, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}
}
