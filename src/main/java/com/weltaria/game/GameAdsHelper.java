/*
 * Gives the game static ad calls. Banner, interstitial and video requests are logged and then
 * forwarded to the AdsManagerTemplate singleton. isShowVideoStatic and isShowGameAdsBtnStatic read
 * static switches on AdsManagerTemplateBase. The video calls take their context from
 * Cocos2dxActivity.getContext(). @Keep stops shrinking from removing or renaming these methods, so
 * callers that look them up by name still find them.
 */
package com.weltaria.game;

import android.support.annotation.Keep;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.AdsManagerTemplateBase;
import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class GameAdsHelper {

	public static void showBannerStatic(int position){
		UserApp.LogD("显示bannser");
		AdsManagerTemplate.getInstance().showBanner(position,false);
	}
	
	public static void hideBannerStatic(){
		UserApp.LogD("隐藏bannser");
		AdsManagerTemplate.getInstance().hiddenBanner();
	}
	
	public static void showInterstitialStatic(String unitid){
		UserApp.LogD("显示插屏");
		AdsManagerTemplate.getInstance().showInterstitialAtOnce(unitid);
	}
	
	public static void closeInterstitialStatic(){
		UserApp.LogD("关闭插屏");
		AdsManagerTemplate.getInstance().closeInterstitial();
	}
	
	
	// 视频是否配置
	public static boolean isShowVideoStatic(){
		return AdsManagerTemplateBase.isAllowShowVideo();
	}
	
	/**
	 * 视频是否可用
	 * @return boolean
	 */
	public static boolean isVideoReadyStatic(){
		UserApp.LogD("视频是否可见");
		return AdsManagerTemplate.getInstance().isVideoReady(Cocos2dxActivity.getContext());
	}
	
	public static void showVideoStatic(int videoKey){
		UserApp.LogD("显示视频");
		AdsManagerTemplate.getInstance().showVideo(Cocos2dxActivity.getContext(),videoKey);
	}

	public static boolean isShowGameAdsBtnStatic(){
		return AdsManagerTemplateBase.isShowGameAdsBtnStatic();
	}
}
