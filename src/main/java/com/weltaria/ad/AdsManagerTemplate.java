/*
 * Routes ad requests from game code to one ad platform through a main-looper message handler, and
 * holds the shared state that the banner, interstitial, splash and rewarded-video flows use. The
 * public show/hide/video methods only build messages; MyHandler turns them into calls to protected
 * hooks that are empty here and do nothing unless overridden. The handler is created in
 * startRquestAds, so every message-posting method does nothing before that call. Splash start-up
 * may first go through a GDPR consent request and then report back to the launching WelcomeAct.
 * Rewarded-video results reach the game through UserGameHelper, keyed by the flag passed to
 * showVideo.
 */
package com.weltaria.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.view.View;

import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.helpers.GDPRConsentFormListener;
import com.weltaria.common.helpers.GDPRConsentInfoUpdateListener;
import com.weltaria.common.helpers.GDPRHelperTemplate;
import com.weltaria.game.UserGameHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class AdsManagerTemplate extends AdsManagerTemplateBase {

    public static boolean isNeedGetFource = true;
    /**
     * Static so the GDPR callbacks in willInitSplash read the value cached by the most recent
     * willInitSplash call.
     */
    private static boolean isNoSplash = false;

    public enum ADSTYPE {
        BANNER, INSERT, SPLASH, NATIVE,NATIVE2,VIDEO
    }

    public enum TrackType {
        TRACK_DRAW,TRACK_SHOW,TRACK_CLOSE,TRACK_CLICK,TRACK_DOWN,TRACK_INSTALL,TRACK_OPEN
    }

    protected String adName = "ad platform";
    protected Handler handler = null;
    /**
     * Arms the next interstitial: set by willShowInterstitial, cleared by showInterstitial once it
     * posts a message.
     */
    protected boolean willShowInterstital = false;
    /**
     * Caller-chosen tag passed back to the game with reward results; -1 means no reward messages
     * are sent.
     */
    protected int videoFlag = 0;
    protected boolean canShowIntertitial = false;
    private int videoStatus = 0;

    /**
     * Copies willShowInterstital once when the object is built, so it starts false and later
     * changes to that flag do not reach it.
     */
    public boolean isOutside = willShowInterstital;
    /**
     * Holds the manager and context weakly so queued messages do not keep them alive; once either
     * is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AdsManagerTemplate> weakHold;
        private final WeakReference<Context> contextHold;

        public MyHandler(AdsManagerTemplate am, Context ctx) {
            // Bound to the main looper, so ad calls posted from any thread (such as the game
            // thread) run on the UI thread.
            super(Looper.getMainLooper());
            weakHold = new WeakReference<>(am);
            contextHold = new WeakReference<>(ctx);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakHold.get() == null || contextHold.get() == null)
                return;
            AdsManagerTemplate obj = weakHold.get();
            Context ctx = contextHold.get();
            switch (msg.what) {
                case MSG_SHOW_BANENR:
                    //显示banener
                    UserApp.LogD(obj.adName, "Banner:show");
                    obj.showBannerView(ctx, msg.arg1);
                    break;
                case MSG_HIDDEN_BANENR:
                    //隐藏banner
                    UserApp.LogD(obj.adName, "Banner:hidden");
                    obj.hiddenBannerView(ctx);
                    break;
                case MSG_SHOW_INTERSTITAL:
                    //显示插屏
                    UserApp.LogD(obj.adName, "Intertital:show");
                    // Re-checks at show time, not when the request was posted; the analytics "All"
                    // event counts every request, and "Select" counts only those allowed through.
                    obj.canShowIntertitial = obj.canShowIntertitial(ctx);
                    String game = (String) msg.obj;
                    AdsAnalytics.EventAdsAnalyticsAll(ctx, ADSTYPE.INSERT, game);
                    if (obj.canShowIntertitial) {
                        AdsAnalytics.EventAdsAnalyticsSelect(ctx, ADSTYPE.INSERT, game);
                        obj.showInterstitalView(ctx);
                    }

                    break;
                case MSG_HIDDEN_INTERSTITAL:
                    //隐藏插屏
                    UserApp.LogD(obj.adName, "Intertital:hidden");
                    obj.hiddenInterstitalView(ctx);
                    break;
                case MSG_VIDEO_STATUS:
                    //视频播放状态
                    UserApp.LogD(obj.adName, "Video:status=" + msg.arg1);
                    UserGameHelper.setVideoButtonStatus(msg.arg1);
                    break;
                case MSG_VIDEO_REWARD:
                    //获取视频奖励
                    UserApp.LogD(obj.adName, "Video:reward");
                    UserGameHelper.afterVideo(msg.arg1);
                    break;
                case MSG_VIDEO_REWARD_FAILED:
                    //获取视频奖励失败
                    UserApp.LogD(obj.adName, "Video:reward");
                    UserGameHelper.afterVideoFailed(msg.arg1);
                    break;
                case MSG_VIDEO_RETRY:
                    //重新获取视频
                    UserApp.LogD(obj.adName, "Video:retry");
                    obj.reloadVideo();
                    break;
            }
        }
    }

    /**
     * Message codes for MyHandler; arg1 carries a banner position, video status or video flag, and
     * obj carries the interstitial event id.
     */
    public static final int MSG_SHOW_BANENR = 0;//显示banener
    public static final int MSG_HIDDEN_BANENR = 1;//隐藏banner
    public static final int MSG_SHOW_INTERSTITAL = 2;//显示插屏
    public static final int MSG_HIDDEN_INTERSTITAL = 3;//隐藏插屏
    public static final int MSG_SHOW_SPLASH = 4;//显示开屏
    public static final int MSG_VIDEO_STATUS = 5;//视频播放状态
    public static final int MSG_VIDEO_REWARD = 6;//获取视频奖励
    public static final int MSG_VIDEO_REWARD_FAILED = 7;//获取视频奖励失败
    public static final int MSG_VIDEO_RETRY = 8;//重新获取视频

    /**
     * =========================初始化===========================
     */
    public static AdsManagerTemplate getInstance() {
        // Looks up the platform class and calls its static getInstance by reflection, so this
        // class compiles without it; any failure (class missing, wrong type) is printed and null
        // is returned.
        AdsManagerTemplate obj = null;
        try {
            Class<?> admobClass = Class.forName("com.weltaria.ad.AdsManager");
            Method m = admobClass.getMethod("getInstance");
            obj = (AdsManagerTemplate) m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void initPlatform() {
    }

    public void initPlatform(List<Class<?>> pkgs) {
    }

    public void initAds(Context ctx) {
        saveInitTime(ctx);
    }

    public void initAds(Application ctx) {
        saveInitTime(ctx);
    }

    /**
     * Banner and interstitial init run before the handler exists, so show/hide requests made
     * during these calls are ignored.
     */
    public void startRquestAds(Context ctx) {
        willInitBanner(ctx);
        willInitInterstital(ctx);
        initVideo(ctx);
        initBannerAndInterstitial(ctx);
        // Every later show/hide/video message needs this handler; a new call replaces it and keeps
        // the new context.
        handler = new MyHandler(this, ctx);
    }

    public void initBannerAndInterstitial(Context ctx) {
    }

    //banner广告初始化
    protected void willInitBanner(Context ctx) {
        // Skipped when the banner is turned off, so initBanner never runs in that case.
        if (!isNoBanner())
            initBanner(ctx);
    }

    protected void initBanner(Context ctx) {

    }

    protected void showBannerView(Context ctx, int type) {
    }

    protected void hiddenBannerView(Context ctx) {
    }

    //Interstitial广告初始化
    protected void willInitInterstital(Context ctx) {
        if (!isNoInterstitial())
            initInterstital(ctx);
    }

    protected void initInterstital(Context ctx) {
    }

    protected void showInterstitalView(Context ctx) {
    }

    protected boolean isInterstitialReady() {
        return false;
    }

    public void exitInterstitial() {
    }

    /**
     * Prefers a rewarded video; with no video, it falls back to an interstitial only when the
     * caller allows it and one is ready. Returns whether anything was shown.
     */
    public boolean playVideo(boolean isCanInterstitial, String game) {
        Context ctx = Cocos2dxActivity.getContext();
        // Plays with flag -1, so showVideo stores -1 and videoReward/videoRewardFailed then send
        // nothing back to the game.
        if (videoStatus == 2) {
            showVideo(ctx, -1);
            return true;
        } else if (isCanInterstitial && isInterstitialReady()) {
            showInterstitialStatic(game);
            return true;
        }
        return false;
    }

    protected void hiddenInterstitalView(Context ctx) {
    }


    /**
     * ========================= splash初始化 ===========================
     */
    private static String getPublisherId(String mAppId){
        // Takes the text from "pub" up to "~": for "ab-pub-7~9", start is 3 and end is 8, giving
        // "pub-7". With no "~" the end index is -1, the check fails and "" is returned.
        int startIndex = mAppId.indexOf("pub");
        int endIndex   = mAppId.indexOf("~");
        if(startIndex < endIndex)
        {
            return mAppId.substring(startIndex, endIndex);
        }
        else
        {
            return "";
        }
    }
    /**
     * Either starts the splash at once or first runs GDPR consent, depending on the "AppLocation"
     * setting. Each path ends in initSplash or a success/fail call on the launching activity.
     */
    public void willInitSplash(final Context ctx) {
        UserApp.LogD("将要初始化开屏");
        isNoSplash = isNoSplash();
        // ctx must be a WelcomeAct, or the cast throws ClassCastException.
        final WelcomeAct welcomeAct = (WelcomeAct) ctx;
        int location = ContantReader.getAdsContantValueInt("AppLocation", 0);
        if (location == 0){
            if (isNoSplash) {
                // With splash off and no consent step, readiness is flagged straight away instead
                // of calling initFail as the GDPR paths do.
                welcomeAct.bIsInitReady = 1;
                return;
            }
            initSplash(ctx);
        }else {
            String[] publisherIds = {getPublisherId("ca-app-pub-0000000000000000~0000000000")};
            GDPRHelperTemplate.getInstance().requestGDPRInfo(ctx, publisherIds,
                    new GDPRConsentInfoUpdateListener() {
                        @Override
                        public void onConsentInfoUpdated(boolean consentRequired) {
                            UserApp.LogD("初始GDPR成功，是否为欧盟地区:" + consentRequired);
                            // The request is asynchronous, so the activity may already be closing
                            // when it answers; then nothing more is done.
                            if (welcomeAct == null || welcomeAct.isFinishing()) return;
                            if (consentRequired) {
                                GDPRHelperTemplate.getInstance().showGDPRInLuncherAct(welcomeAct, new GDPRConsentFormListener() {
                                    @Override
                                    public void onConsentFormLoaded() {
                                        super.onConsentFormLoaded();
                                        UserApp.LogD("GDPR onConsentFormLoaded");
                                        // Marks the consent dialog as showing while the form is on
                                        // screen; onConsentFormClosed clears it.
                                        GDPRHelperTemplate.getInstance().setShowGDPRDialog(true);
                                    }

                                    @Override
                                    public void onConsentFormOpened() {
                                        UserApp.LogD("GDPR onConsentFormOpened");
                                        super.onConsentFormOpened();
                                    }

                                    @Override
                                    public void onConsentFormError(String errorDescription) {
                                        UserApp.LogD("GDPR onConsentFormError errorDescription:" + errorDescription);
                                        // A form error is handled like consent not being required:
                                        // splash if enabled, otherwise fail.
                                        if (!isNoSplash) {
                                            initSplash(welcomeAct);
                                        }else {
                                            welcomeAct.initFail();
                                        }
                                    }

                                    @Override
                                    public void onConsentFormClosed(int consentStatus, Boolean userPrefersAdFree) {
                                        UserApp.LogD("GDPR onConsentFormClosed consentStatus:" + consentStatus);
                                        // Closing the form records that the launcher consent
                                        // screen was shown and goes to initSuccess without
                                        // starting the splash.
                                        GDPRHelperTemplate.getInstance().saveLuncherActShowFlag(UserApp.curApp());
                                        GDPRHelperTemplate.getInstance().setShowGDPRDialog(false);
                                        welcomeAct.initSuccess();
                                    }
                                });
                            } else {
                                if (!isNoSplash) {
                                    initSplash(welcomeAct);
                                }else{
                                    welcomeAct.initFail();
                                }
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String debugDescription) {
                            UserApp.LogD("初始GDPR失败:" + debugDescription);
                            if (welcomeAct == null || welcomeAct.isFinishing()) return;
                            // Failing to get consent info is handled the same way as consent not
                            // being required.
                            if (!isNoSplash) {
                                initSplash(welcomeAct);
                            }else{
                                welcomeAct.initFail();
                            }
                        }
                    });
        }
    }
    public void initSplash(Context ctx) {
    }

    public void onDestroySplash(Context ctx) {
    }

    /**
     * ========================= Video初始化 ===========================
     */
    public void initVideo(Context ctx) {
        // Video is handled by a separate VideoManagerTemplate; every video step here is skipped
        // when it has no instance.
        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().initVideo(ctx);
        }
    }

    public boolean isVideoReady(Context ctx) {
        return false;
    }

    public void showVideo(Context ctx, int flag) {
        // Saved before showing so the reward callbacks later send back the flag for this play.
        videoFlag = flag;
        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().showVideo(Cocos2dxActivity.getContext(), flag);
        }
    }

    /**
     * Always stores the status, which playVideo reads; the game is only told when video is allowed
     * and the handler exists.
     */
    public void setVideoStatus(int status) {
        videoStatus = status;
        if (isAllowShowVideo() && handler!=null) {
            UserApp.LogD(adName, "视频状态:" + status);
            Message m = handler.obtainMessage();
            m.what = MSG_VIDEO_STATUS;
            m.arg1 = status;
            handler.sendMessage(m);
        }
    }

    public void videoReward() {
        // -1 comes from playVideo's own video path, so that play gives the game no reward message.
        if (videoFlag == -1)
            return;
        if (isAllowShowVideo() && handler!=null) {
            UserApp.LogD(adName, "获取视频奖励");
            Message m = handler.obtainMessage();
            m.arg1 = videoFlag;
            m.what = MSG_VIDEO_REWARD;
            handler.sendMessage(m);
        }
    }

    public void videoRewardFailed() {
        if (videoFlag == -1)
            return;
        if (isAllowShowVideo() && handler!=null) {
            UserApp.LogD(adName, "获取视频奖励失败，中途退出");
            Message m = handler.obtainMessage();
            m.arg1 = videoFlag;
            m.what = MSG_VIDEO_REWARD_FAILED;
            handler.sendMessage(m);
        }
    }

    /**
     * Posts a delayed retry that calls reloadVideo on the main thread; a later onDestory or stop
     * removes it if it is still pending.
     */
    protected void reloadVideoDelay(long delay) {
        if (isAllowShowVideo() && handler!=null) {
            Message m = handler.obtainMessage();
            m.what = MSG_VIDEO_RETRY;
            handler.sendMessageDelayed(m, delay);
        }
    }

    protected void reloadVideo() {
    }

    /**
     * ========================= feedAds ===========================
     */
    public interface AdsFeedCallback {
        void onRequestFeedAdSuccess(String adId, List<FeedAdsInfo> list);

        void onRequestFeedAdFail(String message, int code);
    }

    /**
     * Default fails at once, on the caller's thread, with code -1; callback must not be null.
     */
    public void requestFeedAds(Context ctx, String adId, int count, AdsFeedCallback callback) {
        callback.onRequestFeedAdFail("没有信息流", -1);
    }

    public void trackFeedAds(TrackType type, int category, View view) {

    }

    /**
     * ========================= 原生方法 ===========================
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onConfigurationChanged(Context ctx, Configuration newConfig) {
    }

    /**
     * Fires an interstitial armed by willShowInterstitial when the app comes back; if none is
     * armed, nothing is posted.
     */
    public void onResume() {
        showInterstitial("home");
        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().onResume();
        }
    }

    public void onPause() {
        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().onPause();
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Drops all pending messages but keeps the handler, so later requests still post.
     */
    public void onDestory() {
        UserApp.LogD(adName, "onDestroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Like onDestory, but also tears down the video manager; it logs "onDestroy" too.
     */
    public void stop() {
        UserApp.LogD(adName, "onDestroy");
        if (VideoManagerTemplate.getInstance() != null) {
            VideoManagerTemplate.getInstance().onDestory();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * ==============================显示接口===========================
     */

    public void showBanner(int pos, boolean isCanBanner) {
        // pos goes to showBannerView as the banner placement; isCanBanner is not read here.
        if (!isNoBanner() && handler!=null) {
            UserApp.LogD(adName, "显示banner");
            Message m = handler.obtainMessage();
            m.what = MSG_SHOW_BANENR;
            m.arg1 = pos;
            handler.sendMessage(m);
        }
    }

    public void hiddenBanner() {
        if (!isNoBanner() && handler!=null) {
            UserApp.LogD(adName, "隐藏banner");
            Message m = handler.obtainMessage();
            m.what = MSG_HIDDEN_BANENR;
            handler.sendMessage(m);
        }
    }

    /**
     * Only arms the flag; nothing shows until showInterstitial or onResume posts the message.
     */
    public void willShowInterstitial() {
        if (!isNoInterstitial()) {
            UserApp.LogD(adName, "准备显示插屏");
            willShowInterstital = true;
        }
    }

    public void showInterstitial(String eventId) {
        if (!isNoInterstitial()) {
            // A request without a prior willShowInterstitial is dropped, and so is an armed one
            // while the handler is null; the flag stays set then and fires on the next call.
            if (willShowInterstital && handler != null) {
                UserApp.LogD(adName, "显示插屏");
                Message m = handler.obtainMessage();
                m.what = MSG_SHOW_INTERSTITAL;
                m.obj = eventId;
                handler.sendMessage(m);
                // Cleared after posting, so each arming yields at most one show message.
                willShowInterstital = false;
            }
        }
    }

    /**
     * Arms and fires in one call, bypassing the two-step flow.
     */
    public void showInterstitialAtOnce(String eventId) {
        willShowInterstitial();
        showInterstitial(eventId);
    }

    /**
     * Unlike showInterstitial, this does not depend on the armed flag.
     */
    public void closeInterstitial() {
        if (!isNoInterstitial() && handler != null) {
            UserApp.LogD(adName, "关闭插屏");
            Message m = handler.obtainMessage();
            m.what = MSG_HIDDEN_INTERSTITAL;
            handler.sendMessage(m);
        }
    }

    public void trackVideo(int type){}


}
