/*
 * Callback base: subclasses must handle failure and may override either success hook, one for a
 * single ResponseData and one for a list.
 */
package com.weltaria.api.utils;

import java.util.List;

public abstract class BaseDataDelegate {

	public abstract void onRecieveFailed(String msg);
	public void onRecieveSuccess(ResponseData value) {
	}
	public void onRecieveSuccess(List<ResponseData> value) {
	}

}
