/*
 * Hosts the game as its main Activity. onCreate runs initMainAct, then sets up display and
 * sharing, then the BluetoothLibrary when the isBluetoothGames switch is on, and finally registers
 * a receiver for home-key broadcasts. Lifecycle callbacks forward resume, pause, configuration
 * changes and activity results to the ad and pay managers, to BluetoothLibrary when it is enabled,
 * and to CameraUtil for photo picks. Camera and album requests store their callback and crop
 * settings in fields that later permission and result callbacks read, so each new request replaces
 * the previous one's callback. A subclass can override initMainAct and return false to skip the
 * rest of onCreate.
 */
package com.weltaria.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.weltaria.common.ContantReader;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.BaseAct;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.camera.CameraUtil;
import com.weltaria.common.camera.ComCheckPermission;
import com.weltaria.common.camera.ComImagePickBack;
import com.weltaria.common.utils.NotchInScreen;
import com.weltaria.share.DBTShare;
import com.wedobest.update.UpdateManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏基础activity
 * 继承BaseAct, 游戏的主activity需要继承该类，主要处理主activity的获取和初始化 
 */

public class MainGameAct extends BaseAct {
	/**
	 * When true, onKeyDown consumes every key and only acts on volume keys, so back and other keys
	 * never reach the base Activity. When false, non-volume keys go to super.onKeyDown.
	 */
	public static boolean isGameManageBackKey = true;
	/**
	 * Read once in onCreate from config. onActivityResult and onDestroy use it to decide whether
	 * BluetoothLibrary was initialized and can be called.
	 */
	private boolean isBluetoothGames = false;
	private boolean isHomeKeyReceiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A false result leaves only the base setup. No Bluetooth, receiver or window flags are
		// set, and onDestroy then skips unregistering.
		if (!initMainAct()) {
			return;
		}
		// 设置全面屏幕
		BaseActivityHelper.setDisplayCutoutMode(this,
				WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		Configuration config = getResources().getConfiguration();//获取系统的配置信息
		// In portrait on a notched screen, full-screen mode is left; landscape keeps it.
		if (NotchInScreen.getInstance(MainGameAct.this).hasNotchInScreen &&
				(config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			BaseActivityHelper.quitFullScreen(this);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GameActHelper.initShareSDK(this);
		DBTShare.getInstance().init(this);
		// 三星多分屏参数
		GameActHelper.setSamsungSplitScene();
		// 隐藏虚拟按键
		BaseActivityHelper.hideVirtualNavigation(this);

		isBluetoothGames = ContantReader.getAdsContantValueBool("isBluetoothGames", false);
		if(isBluetoothGames == true){
			// BluetoothLibrary casts the context it receives to Activity, so it must be this
			// Activity.
			BluetoothLibrary.getInstance().init(this);
		}
		
		// This receiver must be unregistered in onDestroy, and only when it was registered here:
		// unregisterReceiver throws for one that never was (initMainAct returned false).
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		isHomeKeyReceiverRegistered = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}
	
	/**
	 * 继承类需要重写用来初始化主Act
	 * @return boolean
	 */
	protected boolean initMainAct() {
		BaseActivityHelper.initGameStatic(this);
		// 初始化主activity
		UserApp.curApp().onAppStart();
		UserApp.curApp().setMainAct(this);
		return true;
	}
	
	/**
	 * Static, so it works without an Activity reference. It skips the update check when
	 * Cocos2dxActivity has no context yet.
	 */
	public static void initGame(){
		UserApp.LogD("init Game");
		Context ctx = Cocos2dxActivity.getContext();
		if(ctx != null){
			UpdateManager mUpdateManager = UpdateManager.getInstance(ctx);	
			mUpdateManager.checkUpdate();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad and pay managers resume after super.onResume, mirroring onPause, where they pause
		// before super.onPause.
		AdsManagerTemplate.getInstance().onResume();
		PayManagerTemplate.getInstance().resume();

		// 隐藏虚拟按键
		BaseActivityHelper.hideVirtualNavigation(this);
		//百度统计
		GameActHelper.baiduStatisticsOnResume(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// 隐藏虚拟按键
			BaseActivityHelper.hideVirtualNavigation(this);
		}
	}
	
	@Override
	public void onPause() {
		AdsManagerTemplate.getInstance().onPause();
		PayManagerTemplate.getInstance().pause();
		GameActHelper.baiduStatisticsOnPause(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 退出主activity关闭所有
	 */
	@Override
	public void onDestroy() {
		if (isHomeKeyReceiverRegistered) {
			unregisterReceiver(mHomeKeyEventReceiver);
		}
		if(isBluetoothGames == true){
			// Ends the Bluetooth session before super.onDestroy, and only when init ran in
			// onCreate.
			BluetoothLibrary.getInstance().disconnect();
		}
		
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each manager receives every result and must ignore request codes that are not its own.
		// In particular, Bluetooth uses its REQUEST_CODE and REQUEST_CODE_VISIBLE.
		AdsManagerTemplate.getInstance().onActivityResult(requestCode,
				resultCode, data);
		PayManagerTemplate.getInstance().onActivityResult(requestCode,
				resultCode, data);
		if(isBluetoothGames == true){
			BluetoothLibrary.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		// 选择照片回掉
		CameraUtil.onActivityResult(isNeedCrop, aspectX, aspectY, pickBack,
				this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AdsManagerTemplate.getInstance().onConfigurationChanged(this, newConfig);
	}

	public void showExitGame() {
		// A finishing Activity shows no exit prompt.
		if (this == null || isFinishing()) {
			return;
		}
		// Config picks the exit style in this order: pay exit, then exit interstitial, then a
		// plain confirm dialog. Only the dialog path calls finish here.
		if(ContantReader.getAdsContantValueBool("ShowPayExit", false)){
			PayManagerTemplate.getInstance().exit(this);
		}else if(ContantReader.getAdsContantValueBool("ShowExitInterstitialAd", false)){
			AdsManagerTemplate.getInstance().exitInterstitial();
		}else{
			new AlertDialog.Builder(this)
			.setTitle(R.string.quit)
			.setMessage(R.string.quit_hint)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Runs only for the positive button. The negative button has no
							// listener and just closes the dialog.
							AdsManagerTemplate.getInstance()
							.onDestory();
						PayManagerTemplate.getInstance().stop();
							dialog.dismiss();
							finish();
						}
					})
			.setNegativeButton(R.string.no, null).show();
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ret stays true, so the key is consumed, unless the last else branch defers to super.
		boolean ret = true;
		UserApp.LogD("onKeyDown:" + event.getRepeatCount());

		// Both branches raise or lower the music stream and show the system volume UI. They differ
		// only in what happens to other keys.
		if (isGameManageBackKey) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}


	/**
	 * 显示评论   
	 * @param act
	 */
	public static void showCommentForResult(Activity act) {
		if (BaseActivityHelper.showComment(act)) {
			UserGameHelper.afterComment();
		}
	}

	public static void showFeedback(Context context) {
		BaseActivityHelper.showFeedback(context);
	}

	/**
	 * home 事件监听广播
	 */
	private final BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// The system dialog broadcast carries a reason extra. TextUtils.equals treats a missing
		// (null) reason as matching neither value.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 关闭系统对话框的Action
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 触发了home
					onHomeKeyEvent();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 触发长按了home
					onHomeKeyLongEvent();
				}
			}
		}
	};

	/**
	 * Public, so subclasses can override it; by default it tells the ad manager about the home
	 * press.
	 */
	public void onHomeKeyEvent() {
		// 触发了home
		AdsManagerTemplate.getInstance().willShowInterstitial();
	}
	
	/**
	 * Empty hook that subclasses can fill.
	 */
	public void onHomeKeyLongEvent() {
		// 触发长按了home
	}
	
	//================ ------------- 相机、相册权限申请 ------------- ================
	private ComImagePickBack pickBack;// 拍照、相册选择回调
	/**
	 * These fields are shared between the request methods and the result callbacks, and each new
	 * request overwrites them.
	 */
	private boolean isNeedCrop;// 是否需要裁剪
	private int aspectX,aspectY;// 宽、高比例
	/**
	 * Holds the last callback given to checkCameraPermission or checkAlbumPermission.
	 * onRequestPermissionsResult hands it to CameraUtil.
	 */
	private ComCheckPermission  permissionBack;// 权限回调

	/**
	 * 延迟初始化第三方SDK，默认不做处理
	 */
	public  void delayInitThirtySDK() {
	}

	/**
	 * 检查相机权限
	 * @param permissionBack
	 */
	public void checkCameraPermission(ComCheckPermission permissionBack){
		this.permissionBack = permissionBack;
		// CameraUtil gets its own request codes for camera and album. The
		// result comes back through onRequestPermissionsResult, which uses the most recently
		// stored permissionBack.
		boolean isPermission = CameraUtil.checkPermissionToCamera(this, CameraUtil.PREMISSION_REQUEST_CODE_CAMERA_JUST);
		// Below API 23 permissions are granted at install, so the check result is reported at
		// once. From API 23 on, a missing permission triggers a runtime request, and the answer
		// arrives later in onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&!isPermission){
			CameraUtil.requestPermissionsToCamera(this, CameraUtil.PREMISSION_REQUEST_CODE_CAMERA_JUST);
		}else{
			if(permissionBack != null)
				permissionBack.onPermissionResult(isPermission);
		}
	}

	/**
	 * 检查相册权限
	 * @param permissionBack
	 */
	public void checkAlbumPermission(ComCheckPermission permissionBack){
		this.permissionBack = permissionBack;
		// Follows the same flow as the camera check, using the album request code.
		boolean isPermission = CameraUtil.checkPermissionToAlbum(this, CameraUtil.PREMISSION_REQUEST_CODE_ALBUM_JUST);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&!isPermission){
			CameraUtil.requestPermissionsToAlbum(this, CameraUtil.PREMISSION_REQUEST_CODE_ALBUM_JUST);
		}else{
			if(permissionBack != null)
				permissionBack.onPermissionResult(isPermission);
		}
	}

	/**
	 * 拍照或者相册，结果通过pickBack回调
	 * @param title
	 * @param isNeedCrop 是否需要裁剪
	 * @param aspectX
	 * @param aspectY
	 */
	public void requsetCameraAlbum(String title,boolean isNeedCrop,int aspectX,int aspectY,ComImagePickBack pickBack){
		this.isNeedCrop = isNeedCrop;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.pickBack =pickBack;
		// The settings are stored before the picker opens, because the pick result arrives later
		// in onActivityResult, which reads these fields.
		CameraUtil.requsetCameraAlbum(this, title);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CameraUtil.onRequestCameraAlbumResult(this, requestCode, permissions, grantResults, permissionBack);
	}
}
