/*
 * Supplies fixed app, device and storage information to subclasses, which only need to provide
 * getContext; each context-based getter calls it again every time. The first-install flag and the
 * last H5 version are stored in shared preferences through GlobalComUtil under the keys declared
 * here. The zip and document folders sit beside the files directory, under the app's data
 * directory. The constants hold the client version, the encryption version and the hot-update
 * endpoint that the update code reads.
 */
package com.weltaria.app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.weltaria.common.UserApp;

/**
 * 固定属性获取
 */
public abstract class AppBaseInfoParent implements AppBaseInfoInterface {

	public static final String DEVER = "2";// 客户端版本号
	public static final String SPKEY_FIRST_INSTALL = "first_install";
	private static final String SPK_H5_VERSION_SAVE = "h5_version_save";
	private static final String UNIX = "unix";
	public static final String ZIP_NAME = "war.zip";// zip名
	/**
	 * HOT_PATCH_URL and ENCRYPT_VERSION are not final, so any code can replace them for the whole
	 * process, and their getters return whatever value is current.
	 */
	public static String HOT_PATCH_URL = "https://hotpatch.example/HotPatchServer/hotpatch/quary.do";// 热更新地址
	public static String ENCRYPT_VERSION = "1";// 密文版本号

	public abstract Context getContext(); // 每个子类都需要提供上下文方法，才能使用

	public String getPackageName() {
		return UserApp.getAppPkgName(getContext());
	}

	public String getLanguage() {
		return UserApp.getOsLanguage(getContext());
	}

	/**
	 * Defaults to true when the key was never written, so a fresh install counts as a first
	 * install until setFirstInstall(false) is called.
	 */
	public boolean isFirstInstall() {
		return GlobalComUtil.getSharePrefParamValue(getContext(),
				SPKEY_FIRST_INSTALL, true); // 默认是第一次安装
	}

	public void setFirstInstall(boolean first) {
		GlobalComUtil
				.setSharePrefParamValue(getContext(), SPKEY_FIRST_INSTALL, first);
	}

	public void setLastUpver(String lastUpver) {
		GlobalComUtil.setSharePrefParamValue(getContext(), SPK_H5_VERSION_SAVE,
				lastUpver);
	}

	/**
	 * Falls back to "1" when nothing is saved yet; the hot-update request sends this value as
	 * lastupver.
	 */
	public String getLastUpver() {
		return GlobalComUtil.getSharePrefParamValue(getContext(),
				SPK_H5_VERSION_SAVE, "1"); // initversion
	}

	/**
	 * The slash is appended only when it is missing; for example, a files parent of "/app" gives
	 * "/app/save_zip/", and "/app/" gives the same result.
	 */
	public String getZipPath() {

		String app_zip_path = "";
		String dataPath = getContext().getFilesDir().getParent();
		if (!dataPath.endsWith("/")) {
			dataPath = dataPath + "/";
		}

		app_zip_path = dataPath + "save_zip/";

		return app_zip_path;
	}

	public String getDocumentPath() {
		String dataPath = getContext().getFilesDir().getParent();

		String app_document_path = "";
		if (!dataPath.endsWith("/")) {
			dataPath = dataPath + "/";
		}
		app_document_path = dataPath + "save_document/";
		return app_document_path;
	}

	public String getCopypathRoot() {

		String copyPath = getDocumentPath();
		return "file://" + copyPath;
	}

	public String getZipAssetsName() {
		return ZIP_NAME;
	}

	/**
	 * Returns the same literal as ZIP_NAME, but it is a separate method: H5Bulider uses
	 * getZipAssetsName for the bundled asset and this one for the file written to disk, so
	 * subclasses can override either.
	 */
	public String getZipName() {
		return "war.zip";
	}
	
	public String getChnl(){
		return UserApp.getAppChannelStatic();
	}

	public String getOSType() {
		return "1";
	}
	
	public String getOsVer(){
		return String.valueOf(Build.VERSION.SDK_INT);
	}
	
	public String getModel(){
		return Build.MODEL;
	}
	
	public String getEncryptVersion(){
		return ENCRYPT_VERSION;
	}
	
	public String getDever(){
		return DEVER;
	}
	
	public String getH5HotUpdateUrl(){
		return HOT_PATCH_URL;
	}
	
	public String getUNIX(){
		return UNIX;
	}
	
	public String getEncodeVer(){
		return "1";
	}
	
	/**
	 * Returns an empty string if the package manager cannot find this package.
	 */
	public String getAppVer(){
			String appver = "";
			try {
				appver = getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		return appver;
	}
	
	public String getImageCacheSDPath() {
		String cachePath;
		// External storage is used when it is mounted or not removable; otherwise the path falls
		// back to a Pictures folder under the app's data directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = getContext().getExternalCacheDir().getPath();
		} else {
			cachePath = getContext().getFilesDir().getParent() + "/" + Environment.DIRECTORY_PICTURES;
		}
		
		return cachePath;
	}
	
	public String getImageResourcePath() {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			// Unlike getImageCacheSDPath, this uses the external files Pictures directory rather
			// than the external cache directory.
			cachePath = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
		} else {
			cachePath = getContext().getFilesDir().getParent() + "/" + Environment.DIRECTORY_PICTURES;
		}
		
		return cachePath;
	}

}
