/*
 * Orders lists of Map elements by the value stored under one key. compare prepares both values by
 * optionally lowercasing them and then trying a numeric conversion through TypeUtil. It puts blank
 * strings and nulls first, compares other strings with a Chinese-locale Collator and all other
 * values as Comparable, and negates the result for descending order. sort checks the list before
 * handing it to Collections.sort.
 */
package com.weltaria.common.utils;

import android.support.annotation.Keep;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * 自定义Map比较器，用于ArrayList里Map元素的排序
 */
@Keep
public class MapComparator implements Comparator {
	// 排序的Key
	private String key;
	// 是否忽略大小写
	private boolean ignoreCase;
	// 是否升序
	private boolean ascending;

	public MapComparator(String key, boolean ignoreCase, boolean ascending) {
		this.key = key;
		this.ignoreCase = ignoreCase;
		this.ascending = ascending;
	}

	@Override
	public int compare(Object object1, Object object2) {
		int result = 0;
		Object th1 = ((Map) object1).get(this.key);
		Object th2 = ((Map) object2).get(this.key);

		// Lowercasing applies only when both values are Strings; a String compared with a number
		// is left as it is.
		if (this.ignoreCase && (th1 instanceof String)
				&& (th2 instanceof String)) {
			th1 = ((String) th1).toLowerCase();
			th2 = ((String) th2).toLowerCase();
		}


		// A failed conversion is ignored, leaving whichever values were already converted.
		try {
			th1 = TypeUtil.ObjectToDouble(th1);
			th2 = TypeUtil.ObjectToDouble(th2);
		} catch (Exception e) {

		}
		Comparator cmp = Collator.getInstance(Locale.CHINA);
		 try {
			if (th1 instanceof String && th2 instanceof String) {
				// A blank string sorts before any other string; two blanks compare equal.
				if (th1 == null || ((String) th1).trim().equals("")) {
					result = ((String) th2).trim().equals("") ? 0 : -1;
				} else if (th2 == null || ((String) th2).trim().equals("")) {
					result = 1;
				} else {
					result = cmp.compare(th1, th2);
				}
			} else {
				// Null sorts before non-null, and two nulls stay equal with result 0.
				if (th1 == null) {
					if (th2 != null) {
						result = -1;
					}
				} else if (th2 == null) {
					result = 1;
				} else {

					result = ((Comparable) th1).compareTo(th2);

				}
			}
		} catch (RuntimeException ex) {
			System.out.println("排序错误 [" + th1 + "] and [" + th2 + "]:"
					+ ex.getMessage());
			// On a comparison error, such as a ClassCastException from compareTo, the result
			// returned is 0 and is not negated.
			return result;
		}

		// Descending order flips the sign: 3 against 5 gives a negative result ascending and a
		// positive one descending.
		if (!this.ascending) {
			result = -result;
		}
		return result;
	}

	/**
	 * 排序
	 *
	 * @param list
	 *            要排序的ArrayList
	 * @param key
	 *            用于排序的键
	 * @param ignoreCase
	 *            是否忽略大小写
	 * @param ascending
	 *            是否按照升序排列
	 */
	public static void sort(List list, String key, boolean ignoreCase,
							boolean ascending) {
		if (list == null || list.size() <= 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// Any element that is not a Map leaves the whole list unsorted, with no error.
			if (!(list.get(i) instanceof Map)) {
				return;
			}
		}
		// 排序
		Collections.sort(list, new MapComparator(key, ignoreCase, ascending));
	}
}
