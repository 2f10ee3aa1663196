package com.weltaria.common;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.weltaria.common.camera.CameraUtil;
import com.weltaria.common.camera.ComCheckPermission;
import com.weltaria.common.camera.ComImagePickBack;

/**
 * Base fragment activity that restores app state when recreated, saves it on stop, and routes
 * camera and album permission checks to one stored callback.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BaseActFragment extends FragmentActivity {
	protected BaseActivityHelper baseHelper = null;
	protected boolean bStarted = false;
	private int aspectX;
	private int aspectY;
	private boolean isNeedCrop;
	private ComCheckPermission permissionBack;
	private ComImagePickBack pickBack;

	protected void onCreate(Bundle savedInstanceState) {
		// A non-null bundle means the process may have been killed, so app info is restored before
		// the superclass recreates fragments that may read it.
		if (savedInstanceState != null) {
			UserApp.curApp().restoreAppInfo();
		}
		super.onCreate(savedInstanceState);
		initControls();
	};

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		UserApp.curApp().restoreAppInfo();
	}

	protected void setContentView() {
	}

	protected void initControls() {
		setContentView();

		baseHelper = new BaseActivityHelper();
		baseHelper.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserApp.curApp().onResume(this);
		BaseActivityHelper.onResume(this);
		// onStartRun runs once per instance, on the first resume, because it sets bStarted;
		// subclasses that override it must keep setting the flag.
		if (!bStarted) {
			onStartRun();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseActivityHelper.onPause(this);
	}

	@Override
	protected void onStop() {
		// Saved on every stop so a later recreation with a saved bundle can restore it.
		UserApp.curApp().saveAppInfo();
		super.onStop();
	}

	public void onStartRun() {
		bStarted = true;
	}

	public void finishAct() {
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CameraUtil.onRequestCameraAlbumResult(this, requestCode, permissions, grantResults, permissionBack);
	}

	/**
	 * 需要在AndroidManifest.xml里添加uses-permission
	 * <uses-permission android:name="android.permission.CAMERA"></uses-permission>
	 */
	public void checkCameraPermission(ComCheckPermission permissionBack) {
		// The callback is kept in a field so a permission result arriving later can reach it; a
		// second check replaces the first callback.
		this.permissionBack = permissionBack;
		boolean checkBack = CameraUtil.checkPermissionToCamera(this, CameraUtil.PREMISSION_REQUEST_CODE_CAMERA_JUST);
		// Below API 23 permissions are granted at install, so the check result is reported at
		// once; a null callback gets nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkBack) {
			CameraUtil.requestPermissionsToCamera(this, CameraUtil.PREMISSION_REQUEST_CODE_CAMERA_JUST);
		} else if (permissionBack != null) {
			permissionBack.onPermissionResult(checkBack);
		}
	}

	/**
	 * 需要在AndroidManifest.xml里添加uses-permission
	 * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE"></uses-permission>
	 */
	public void checkAlbumPermission(ComCheckPermission permissionBack) {
		this.permissionBack = permissionBack;
		boolean checkBack = CameraUtil.checkPermissionToAlbum(this, CameraUtil.PREMISSION_REQUEST_CODE_ALBUM_JUST);
		// Same flow as the camera check, using the album's own request code so the two results can be told
		// apart.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkBack) {
			CameraUtil.requestPermissionsToAlbum(this, CameraUtil.PREMISSION_REQUEST_CODE_ALBUM_JUST);
		} else if (permissionBack != null) {
			permissionBack.onPermissionResult(checkBack);
		}
	}
}
