package com.weltaria.common.utils;

/**
 * Lenient conversions of loosely typed values (preferences, JSON, online parameters).
 */
public class TypeUtil {

	/**
	 * null stays null; anything else is its string form.
	 */
	public static String ObjectToString(Object obj) {
		return (obj == null) ? null : obj.toString();
	}

	/**
	 * Numbers convert directly; other values are parsed from their trimmed string form. A value
	 * that does not parse throws NumberFormatException.
	 */
	public static Double ObjectToDouble(Object obj) {
		// Unlike the Def methods, null gives null rather than a default.
		if (obj == null) {
			return null;
		}
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		return Double.valueOf(obj.toString().trim());
	}

	public static int ObjectToIntDef(Object obj, int defValue) {
		try {
			if (obj instanceof Number) {
				// intValue drops the fraction, so 3.9 gives 3, while the text "3.9" does not parse
				// and gives defValue.
				return ((Number) obj).intValue();
			}
			// null throws here and so also gives defValue.
			return Integer.parseInt(obj.toString().trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long ObjectToLongDef(Object obj, long defValue) {
		try {
			if (obj instanceof Number) {
				return ((Number) obj).longValue();
			}
			return Long.parseLong(obj.toString().trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * Booleans as they are; "true"/"false" in any case; numbers are true when not zero.
	 */
	public static boolean ObjectToBooleanDef(Object obj, boolean defValue) {
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		if (obj instanceof Number) {
			// intValue truncates first, so 0.5 counts as false.
			return ((Number) obj).intValue() != 0;
		}
		if (obj != null) {
			String s = obj.toString().trim();
			if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
				return Boolean.parseBoolean(s);
			}
			// Any other text goes through ObjectToIntDef: "2" is true, "0" is false, and text that
			// is not a number gives defValue.
			return ObjectToIntDef(s, defValue ? 1 : 0) != 0;
		}
		return defValue;
	}
}
