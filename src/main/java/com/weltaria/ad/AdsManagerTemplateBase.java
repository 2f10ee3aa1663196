/*
 * Decides whether each ad format (banner, interstitial, splash, video) and the in-game ads button
 * may appear, builds banner layout rules, picks ad unit ids, and forwards cocos2d calls to the
 * AdsManagerTemplate singleton. The show/hide checks combine four sources in a fixed order: a
 * stored remove-ads flag, ad constants from ContantReader, tokens found in the app version type
 * string, and online config params. Most time windows count whole days since the first-init
 * timestamp kept in shared preferences under FIRST_INI_AD_TIME. saveInitTime should run early,
 * because until that value exists each check falls back to the current time and counts zero
 * elapsed days. The interstitial throttle keeps its last-allowed time per instance, while every
 * other check is static and stateless.
 */
package com.weltaria.ad;

import android.content.Context;
import android.support.annotation.Keep;
import android.widget.RelativeLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.NotchInScreen;
import com.weltaria.common.utils.TypeUtil;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class AdsManagerTemplateBase {
    public static final String HomeShowIntserstitital = "home";
    /**
     * 首次安装应用的时间保存参数
     */
    public static final String FIRST_INI_AD_TIME = "FIRST_INI_AD_TIME";

	/**
	 * getAppSwitch matches these values by ordinal; any value it does not test falls through to
	 * true.
	 */
	public enum AppSwitchType {
    	DOWNLOAD, /*控制下载平台功能*/
    	POLICY,/*隐私协议控制总开关*/
    	WARN,/*启动警告界面*/
    }

    /**
     * Epoch millis of the last interstitial request that was allowed; starting at 0 lets the first
     * request pass any interval a real clock can reach.
     */
    private long lastShowTime = 0;

    /**
     * 首次初始化AD的时候，保存时间
     */
    public static void saveInitTime(Context mContext) {
        // Writes only when nothing is stored yet, so the first call's timestamp is kept and later
        // calls leave it unchanged.
        String firstIniTime = UserApp.getSharePrefParamValue(mContext, FIRST_INI_AD_TIME, "");
        if ("".equals(firstIniTime)){
            String sTime = TypeUtil.ObjectToString(new Date().getTime());
            UserApp.setSharePrefParamValue(mContext, FIRST_INI_AD_TIME, sTime);
        }
    }

    /**
     * 是否关闭BAnner
     * @return
     */
    private final static String NO_BANNER_AD = "NO_BANNER";
    /**
     * Name of the online param giving how many days after first init banners stay hidden;
     * NO_BANNER_AD_DAY_DEF is used when it is missing or not numeric.
     */
    private final static String NO_BANNER_AD_PARAM = "NO_BANNER_DAY";
    private final static int NO_BANNER_AD_DAY_DEF = 1;
    private static final  String FIRST_BANNER = "FIRST_BANNER";
    /**
     * Returns true to suppress banners, checking remove-ads first, then the ShowBannerAd constant,
     * whose default of false hides banners when it is absent.
     */
    public static boolean isNoBanner() {
        if(isOpenRemoveAds()){
            UserApp.LogD("isNoBanner return ture");
            return true;
        }
        if (!ContantReader.getAdsContantValueBool("ShowBannerAd", false)){
            return true;
        }
        // indexOf matches substrings, so any version type containing NO_BANNER enables this rule.
        if (UserApp.getAppVerType().indexOf(NO_BANNER_AD) > -1) {
            long now = new Date().getTime();
            long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME,""),now);
            int no_day = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_BANNER_AD_PARAM), NO_BANNER_AD_DAY_DEF);
            // Integer division floors to whole days: 30 hours after first init gives 1, which with
            // the default no_day of 1 lets banners through.
            long inter_day = (now - firstTime) / (24 * 3600 * 1000);
            if (inter_day < no_day){
                return true;
            }
        }

        if (UserApp.getAppVerType().indexOf(FIRST_BANNER) > -1) {
            long now = new Date().getTime();
            long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME,""),now);
            // BUILD_TIME is held in seconds; a missing value gives 0, which puts inter_day far
            // above 3, so this rule then never hides.
            long buildTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getAndroidValue(BUILD_TIME), 0) * 1000;
            long inter_day = (now - buildTime) / (24 * 3600 * 1000);//安装3天
            long first_save = (firstTime - buildTime) / (24 * 3600 * 1000);//安装3天才保存时间
            // Hides while the build is under FIRST_AD_DAY_DEF (3) days old and first init came
            // within 3 days after the build; for example, built 1 day ago with first init half a
            // day after the build gives inter_day 1 and first_save 0, so it hides.
            if (inter_day < FIRST_AD_DAY_DEF && inter_day >= 0 && firstTime >= buildTime
                    && first_save < FIRST_AD_DAY_DEF && first_save >= 0){
                return true;
            }
        }
        return false;
    }

    /**
     * 是否关闭插屏
     * @return
     */
    private static final String NO_INTER_AD = "NO_INTERAD";
    private static final String NO_INTER_AD_PARAM = "NO_INTERAD_DAY";
    private static final int NO_INTER_AD_DAY_DEF = 1;
    private static final  String FIRST_INTERAD = "FIRST_INTERAD";

    /**
     * Returns true to suppress interstitials, in the same order as isNoBanner, with
     * ShowInterstitialAd defaulting to false.
     */
    public static boolean isNoInterstitial() {
        if(isOpenRemoveAds()){
            UserApp.LogD("isNoInterstitial return ture");
            return true;
        }
        if (!ContantReader.getAdsContantValueBool("ShowInterstitialAd", false)){
            return true;
        }
        if (UserApp.getAppVerType().indexOf(NO_INTER_AD) > -1) {
            long now = new Date().getTime();
            long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME,""),now);
            int no_day = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_INTER_AD_PARAM), NO_INTER_AD_DAY_DEF);
            long inter_day = (now - firstTime) / (24 * 3600 * 1000);
            if (inter_day < no_day){
                return true;
            }
        }
        if (UserApp.getAppVerType().indexOf(FIRST_INTERAD) > -1) {
            long now = new Date().getTime();
            long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME,""),now);
            // BUILD_TIME is read as seconds and scaled to milliseconds, as in the banner check.
            long buildTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getAndroidValue(BUILD_TIME),0) * 1000;
            long inter_day = (now - buildTime) / (24 * 3600 * 1000);//安装3天
            long first_save = (firstTime - buildTime) / (24 * 3600 * 1000);//安装3天才保存时间
            // Unlike the banner rule, both day counts must be at least 1 here, so a first init on
            // the build day (first_save 0) does not hide interstitials.
            if (inter_day < FIRST_AD_DAY_DEF && inter_day > 0
                    && first_save < FIRST_AD_DAY_DEF && first_save > 0){
                return true;
            }
        }
        return false;
    }

    private static final String NO_SPLASH_AD = "NO_SPLASH";
    private static final String NO_SPLASH_AD_PARAM = "NO_SPLASH_DAY";
    private static final int NO_SPLASH_AD_DAY_DEF = 1;
    /**
     * Only the remove-ads flag, the ShowSplashAd constant and the NO_SPLASH day window apply;
     * there is no build-time rule for splash.
     */
    public static boolean isNoSplash() {
        if(isOpenRemoveAds()){
            UserApp.LogD("isNoSplash return ture");
            return true;
        }
        if (!ContantReader.getAdsContantValueBool("ShowSplashAd", false)){
            return true;
        }
        if (UserApp.getAppVerType().indexOf(NO_SPLASH_AD) > -1) {
            long now = new Date().getTime();
            long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME,""),now);
            int no_day = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_SPLASH_AD_PARAM), NO_SPLASH_AD_DAY_DEF);
            long inter_day = (now - firstTime) / (24 * 3600 * 1000);
            if (inter_day < no_day){
                return true;
            }
        }
        return false;
    }
    
    /**
     * 视频保护，在线参数 NO_VIDEO_DAY=X 表示x天后才展示视频，
     * AppVersionType 包含 NO_VIDEO 则同 NO_VIDEO_DAY=1
     */
    protected final static String NO_VIDEO = "NO_VIDEO";
    protected final static String NO_VIDEO_PARAM = "NO_VIDEO_DAY";
    protected final static int NO_VIDEO_DAY_DEF = 1;
    
    /**
     * Returns true to allow video. It does not check the remove-ads flag; the online NO_VIDEO_DAY
     * overrides the NotShowVideoDay constant, and any value of 0 or below means no day limit.
     */
    public static boolean isAllowShowVideo() {
    	
    	// 视频是否开启
        if (!ContantReader.getAdsContantValueBool("ShowVideoAd", false))
        {
            return false;
        }
    	// 如果首次安装后x天内不放，x表示为不放天数
    	int no_day_default = ContantReader.getAdsContantValueInt("NotShowVideoDay", -1); //默认不限制
    	
        int no_day = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NO_VIDEO_PARAM), no_day_default);
        // The NO_VIDEO token applies only while no_day is negative. For example, with the constant
        // at -1, no online param and NO_VIDEO in the version type, no_day becomes 1 and video is
        // blocked for the first day.
        if (no_day < 0 && UserApp.getAppVerType().indexOf(NO_VIDEO) > -1) {
       	 // AppVersionType 包含 NO_VIDEO 时按默认天数不放
	       	 no_day = NO_VIDEO_DAY_DEF;
        }
        
        if (no_day > 0) {
       	 // 限制视频播放天数
	        long now = new Date().getTime();
	        // With no stored first-init time, elapsed days are 0, so any positive no_day blocks
	        // video.
	        long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME,""),now);
	        long inter_day = (now - firstTime) / (24 * 3600 * 1000);
	        if (inter_day < no_day){	            
	            return false;
	        }
        }
       
    	return true;
    } 

    final static String HIDDENGAMEADS0 = "HIDDEN_ADS_BTN0";
    final static String HIDDENGAMEADS = "HIDDEN_ADS_BTN";
    final static int GAMEADS_DAY_DEF = 1;
    /**
     * 屏蔽游戏广告按钮
     * @return
     */
    public static boolean isShowGameAdsBtn() {

		// Remove-ads hides the button; the isShowGameAdsBtn constant defaults to true, unlike the
		// other ad constants.
		if (isOpenRemoveAds()) {
			UserApp.LogD("isNoSplash return false");
			return false;
		}

    	if (!ContantReader.getAdsContantValueBool("isShowGameAdsBtn", true)) {
    		return false;
    	}

        boolean isShow = false;

        String appver = UserApp.getAppVerType();
        // HIDDEN_ADS_BTN0 must be tested first because HIDDEN_ADS_BTN is a substring of it;
        // reversed, the permanent-hide token would get the one-day rule instead.
        if (appver.indexOf(HIDDENGAMEADS0) > -1) {
            isShow = false;
        } else if (appver.indexOf(HIDDENGAMEADS) > -1) {
            long now = new Date().getTime();
            long firstTime = TypeUtil.ObjectToLongDef(UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME,""),now);
            long inter_day = (now - firstTime) / (24 * 3600 * 1000);
            // With GAMEADS_DAY_DEF at 1, the button stays hidden until a full day has passed since
            // first init.
            if (inter_day < GAMEADS_DAY_DEF){
                isShow = false;
            } else {
                isShow = true;
            }
        } else {
            isShow = true;
        }
        return isShow;
    }

    /**
     * 获取App开关
     * @return
     */
    static final int FIRST_AD_DAY_DEF = 3;
    /**
     * Key for the build time, in seconds, read by the FIRST_BANNER and FIRST_INTERAD rules
     * alongside the 3-day FIRST_AD_DAY_DEF window.
     */
    static final String BUILD_TIME = "BUILD_TIME";
    public static boolean getAppSwitch(AppSwitchType type)
    {    	
    	if (AppSwitchType.DOWNLOAD.ordinal() == type.ordinal())
    	{
    	  return ContantReader.getAdsContantValueBool("AppSwitchTypeDownLoad", true);
    	} 
    	else if (AppSwitchType.POLICY.ordinal() == type.ordinal())
    	{    	
          return ContantReader.getAdsContantValueBool("AppSwitchTypePolicy", true);
    	}
        else if (AppSwitchType.WARN.ordinal() == type.ordinal())
        {
        	// 首次安装后x天后，x表示为不放天数
            int delay_day = ContantReader.getAdsContantValueInt("AppSwitchTypeWarn", 0); //默认不限制
        	 // With a positive delay, the first query stores FIRST_INI_AD_TIME if it is absent,
        	 // starting the countdown there. For example, a delay of 2 returns false on days 0 and
        	 // 1 and true from day 2.
        	 if (delay_day > 0) {
        		 // 不放天数大于0才判断
	        	 long now = new Date().getTime();
	        	 String firstValue = UserApp.curApp().getSharePrefParamValue(FIRST_INI_AD_TIME,"");
		        if ("".equals(firstValue)){
		        	firstValue = Long.toString(now);
		        	UserApp.curApp().setSharePrefParamValue(FIRST_INI_AD_TIME,firstValue);
		        }
		        long firstTime = TypeUtil.ObjectToLongDef(firstValue, now); 
			    long inter_day = (now - firstTime) / (24 * 3600 * 1000);
				 if (inter_day < delay_day)
				 {
					return false;
				 } 
        	 }
        	 return true;
        }
    	return true;
    }    

     /**
     * banner 布局参数
     *
     * @return
     */
    public RelativeLayout.LayoutParams getBannerLayoutParams(int bannerPos) {
        // Passing a null context means a top banner gets no notch margin.
        return getBannerLayoutParams(null, bannerPos);
    }

    /**
     * Any bannerPos other than 2 aligns to the bottom. CENTER_IN_PARENT is added both before and
     * after the alignment rule, and the status-bar top margin is applied only for a top banner on
     * a notched screen with a context.
     */
    public RelativeLayout.LayoutParams getBannerLayoutParams(Context mContext, int bannerPos) {
        RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        int adpos = RelativeLayout.ALIGN_PARENT_BOTTOM;
        int adpos2 = RelativeLayout.CENTER_IN_PARENT;
        if (1 == bannerPos) {
            adpos = RelativeLayout.ALIGN_PARENT_BOTTOM;

        } else if (2 == bannerPos) {
            adpos = RelativeLayout.ALIGN_PARENT_TOP;

            if(mContext != null && NotchInScreen.getInstance(mContext).hasNotchInScreen){
                int staturBarHeight = BaseActivityHelper.getStatusBarHeight(mContext);
                bannerLP.setMargins(0, staturBarHeight, 0, 0);
            }
        }
        bannerLP.addRule(adpos, RelativeLayout.TRUE);
        bannerLP.addRule(adpos2, RelativeLayout.TRUE);
        return bannerLP;
    }

    public String getAdsId(AdsManagerTemplate.ADSTYPE type) {

        // The isDobestJH constant takes priority over the channel. For the oppo channel, ids come
        // from per-type constants, and VIDEO has no oppo key. Every other case returns an empty
        // string.
        String channel = UserApp.getAppChannelStatic();
        boolean isDobestJH = ContantReader.getAdsContantValueBool("isDobestJH", false);
        if (isDobestJH){
            if (type.ordinal() == AdsManagerTemplate.ADSTYPE.BANNER.ordinal()) {
                return "BANNER";
            } else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.INSERT.ordinal()) {
                return "INTERSTITAL";
            } else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.SPLASH.ordinal()) {
                return "SPLASH";
            } else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.NATIVE.ordinal()) {
                return "NATIVE";
            } else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.NATIVE2.ordinal()) {
                return "NATIVE2";
            } else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.VIDEO.ordinal()) {
                return "VIDEO";
            }
        } else if (channel.equals("oppo")) {
            if (type.ordinal() == AdsManagerTemplate.ADSTYPE.BANNER.ordinal()) {
                return ContantReader.getAdsContantValueString("Oppo_BANNER_ID", "");
            } else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.INSERT.ordinal()) {
                return ContantReader.getAdsContantValueString("Oppo_INSERTITIAL_ID", "");
            } else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.SPLASH.ordinal()) {
                return ContantReader.getAdsContantValueString("Oppo_SPLASH_ID", "");
            } else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.NATIVE.ordinal()) {
                return ContantReader.getAdsContantValueString("Oppo_NATIVE_ID", "");
            } else if (type.ordinal() == AdsManagerTemplate.ADSTYPE.NATIVE2.ordinal()) {
                return ContantReader.getAdsContantValueString("Oppo_NATIVE_ID2", "");
            }
        }
        
        return "";
    }

    /**
     * 判断当前时间距离上一次展示插屏的时间间隔
     * <p>
     * 小于服务器间隔则返回false,否则返回true
     */
    protected boolean canShowIntertitial(Context mContext) {
        // The interval is in seconds: the online chapin_time overrides the
        // InterstititalIntervalTime constant, which defaults to 1. lastShowTime moves only when a
        // request is allowed. For example, with 30, a request at 0s passes, one at 20s is refused,
        // and one at 30s passes and restarts the wait.
        long currentTime = System.currentTimeMillis();
        int default_chaping_time = ContantReader.getAdsContantValueInt("InterstititalIntervalTime", 1);
        int intertitial_interval = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(mContext, "chapin_time"), default_chaping_time);
        boolean isCanShow = true;
        if (currentTime - lastShowTime >= (intertitial_interval * 1000)) {
            isCanShow = true;
            UserApp.LogD(String.format("两次请求插屏的间隔时间：%d,大于服务器配置时间:%d,允许展示插屏", (currentTime - lastShowTime) / 1000, intertitial_interval));
            lastShowTime = currentTime;
        } else {
            isCanShow = false;
            UserApp.LogD(String.format("两次请求插屏的间隔时间：%d,小于服务器配置时间:%d,**不允许展示插屏", (currentTime - lastShowTime) / 1000, intertitial_interval));
        }
        return isCanShow;
    }




    //
    // 供 cocos2d 调用
    //

    public static void showBannerStatic(int location) {
        // Delegates with isHighMemorySDK false, so this message is logged twice, once here and
        // once in the overload.
        UserApp.LogD("显示bannser");
        showBannerStatic(location, false);
    }

    public static void showBannerStatic(int location, boolean isHighMemorySDK) {
        UserApp.LogD("显示bannser");
        AdsManagerTemplate.getInstance().showBanner(location, isHighMemorySDK);
    }

    public static void hideBannerStatic() {
        UserApp.LogD("隐藏bannser");
        AdsManagerTemplate.getInstance().hiddenBanner();
    }

    public static void showInterstitialStatic() {
        UserApp.LogD("显示插屏");
        // An empty game name is passed when cocos2d gives none.
        AdsManagerTemplate.getInstance().showInterstitialAtOnce("");
    }

    public static void showInterstitialStatic(String gameName) {
        UserApp.LogD("显示插屏");

        AdsManagerTemplate.getInstance().showInterstitialAtOnce(gameName);
    }

    public static void closeInterstitialStatic() {
        UserApp.LogD("关闭插屏");
        AdsManagerTemplate.getInstance().closeInterstitial();
    }

    public static boolean isShowVideoStatic() {
        return AdsManagerTemplate.isAllowShowVideo();
    }
    
    @Deprecated
    public static boolean isVideoReadyStatic() {
        UserApp.LogD("视频是否可见");
        // Uses the cocos2d activity context rather than a caller-supplied one.
        return AdsManagerTemplate.getInstance().isVideoReady(Cocos2dxActivity.getContext());
    }

    public static void showVideoStatic(final int type) {
        UserApp.LogD("显示视频");
        AdsManagerTemplate.getInstance().showVideo(Cocos2dxActivity.getContext(), type);
    }

    public static boolean isShowGameAdsBtnStatic() {
        return AdsManagerTemplate.isShowGameAdsBtn();
    }

    public static boolean playVideoStatic(boolean auto, String gameName) {
        return AdsManagerTemplate.getInstance().playVideo(auto, gameName);
    }

    public static void trackVideoStatic(int state) {
        AdsManagerTemplate.getInstance().trackVideo(state);
    }

    public static void setRemoveAdsStatic() {
        UserApp.LogD("setRemoveAdsStatic");
        // Storing 1 makes getRemoveAdsState return 1, which suppresses banner, interstitial and
        // splash and hides the game-ads button; video is not affected.
        UserApp.setSharePrefParamValue(UserApp.curApp(), "q4g3g2", "1");
    }

    public static int getRemoveAdsState() {
        // Defaults to 0 when unset; a non-numeric value throws, the exception is ignored, and 0 is
        // returned, so only the value 1 turns remove-ads on.
        String state = UserApp.getSharePrefParamValue(UserApp.curApp(), "q4g3g2", "0");
        int stateInt = 0;
        try {
            stateInt = Integer.valueOf(state);
        } catch (Exception e) {
        }
        UserApp.LogD("getRemoveAdsState：" + stateInt);

        return stateInt;
    }

    public static boolean isOpenRemoveAds() {
        if (getRemoveAdsState() == 1) {
            return true;
        }
        return false;
    }
}
