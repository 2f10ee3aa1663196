package com.weltaria.common.ct;

import android.content.Context;
import android.net.Uri;

import com.weltaria.common.UserAppEnv;

public class CtUrlHelper {

	/**
	 * The id of the app resource that a "res://type/name" URL names, such as
	 * "res://drawable/cl_official"; 0 when there is no such resource or the URL is not of that form.
	 */
	public static int getAndroidResourceIdOfURL(String url) {
		Uri uri = Uri.parse(url);
		if (!"res".equals(uri.getScheme()) || uri.getLastPathSegment() == null) {
			return 0;
		}
		Context ctx = UserAppEnv.getAppMain();
		return ctx.getResources().getIdentifier(uri.getLastPathSegment(), uri.getHost(), ctx.getPackageName());
	}
}
