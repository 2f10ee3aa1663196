package com.weltaria.common.helpers.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks at start for the permissions that the app's start-up reads need (device id, storage).
 */
public class PermissionHelper {
	/**
	 * The Activity passes its permission results to requestPermissionsResult, and this code tells
	 * this request's answer apart from others.
	 */
	public static final int REQUEST_CODE = 100;
	/**
	 * Each permission is checked on its own, so only the missing ones are asked for.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private final Activity mActivity;

	public PermissionHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Asks only for those not yet granted; below API 23 they were granted at install.
	 */
	public void requestPermissions() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// When everything is granted, no dialog opens and no result callback follows.
		if (!missing.isEmpty()) {
			mActivity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
		}
	}

	/**
	 * True when the result is the answer to requestPermissions; the app goes on either way.
	 */
	public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		// Both lengths bound the loop because an interrupted request can come back with empty
		// arrays.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			UserApp.LogD("PermissionHelper", permissions[i] + " granted:" + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
		}
		return true;
	}
}
