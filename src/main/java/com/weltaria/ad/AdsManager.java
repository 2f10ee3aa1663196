/*
 * Connects the game's ad calls from AdsManagerTemplate to the DAUAdzManager SDK through one lazily
 * created instance. It covers splash, banner, interstitial, rewarded video and native feed ads,
 * and forwards lifecycle events to the SDK. SDK callbacks arrive through listener fields that read
 * and write shared flags: isShowBanner, isShowInsert and isVideoShow decide which ad may appear,
 * and isVideoReward decides the video outcome. startRquestAds must run before interstitial
 * callbacks fire, because those callbacks use the mContext it stores. Native ads received by
 * requestFeedAds are kept in mInfoList, and the game passes their indexes back to trackFeedAds.
 */
package com.weltaria.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dbt.adsjh.adapters.DAUNativeAdsInfo;
import com.dbt.adsjh.listenser.DAUBannerListener;
import com.dbt.adsjh.listenser.DAUInterstitialListener;
import com.dbt.adsjh.listenser.DAUNativeListener;
import com.dbt.adsjh.listenser.DAUSplashListener;
import com.dbt.adsjh.listenser.DAUVideoListener;
import com.dbt.adsjh.sdk.DAUAdzManager;
import com.dbt.adsjh.utils.DAULogger;
import com.weltaria.ad.hw.LoadedApkHuaWei;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.game.R;
import com.weltaria.game.feed.FeedAdsGameUtils;

import java.util.ArrayList;
import java.util.List;

public class AdsManager extends AdsManagerTemplate {

    /**
     * Shared-preference key whose absence marks a first launch; initSplash writes "1" under it, so
     * only the first run skips the splash.
     */
    private static final String KEY_FIRST_LOAD = "key_first_load";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AdsManager adsManager;
    /**
     * 是否已激励
     */
    private boolean isVideoReward = false;
    /**
     * 是否显示banner
     */
    private boolean isShowBanner = false;
    /**
     * 是否filter 高内存sdk
     */
    private boolean isHighMemorySDK = false;
    /**
     * 是否正在显示插屏
     */
    private boolean isShowInsert = false;
    /**
     * 坐标
     */
    private int bannerPosition = 1;
    /*
    保证不会重复执行两次
     */
    private boolean isAdsManagerInit = false;

    /**
     * Set only by startRquestAds; the interstitial listener uses it for analytics and to re-show
     * the banner, so it is null until that method has run.
     */
    private Context mContext;

    /**
     * Placement name from the latest showInterstitial call, used for the readiness check, the show
     * call and show analytics.
     */
    private String mGameName;

    /**
     * True from onVideoStarted until onVideoAdClosed; while it is set, showInterstitalView does
     * nothing, so an interstitial cannot open over a running video.
     */
    private boolean isVideoShow = false;

    public static void setLogLayout(Context context) {
        DAULogger.setLogView(context);
    }

    public static AdsManager getInstance() {
        if (adsManager == null) {
            adsManager = new AdsManager();
        }
        return adsManager;
    }

    @Override
    public void initAds(Application ctx) {
        // The template's own setup runs before the SDK's application-level init.
        super.initAds(ctx);
        DAULogger.LogDByDebug("AdsManager  initAds Application");
        LoadedApkHuaWei.hookHuaWeiVerifier(ctx);
        DAUAdzManager.getInstance().initApplication(ctx);
        // Registers three native slot names with the feed helper as soon as the application
        // starts.
        FeedAdsGameUtils.getInstance().init("NATIVE_START", "NATIVE_OVER", "NATIVE_BIG");
    }

    @Override
    public void initAds(Context ctx) {
        DAULogger.LogDByDebug("AdsManager initAds isAdsManagerInit : " + isAdsManagerInit);
        // A second call finishes the passed context as an Activity instead of initialising again,
        // so ctx must be an Activity whenever the flag is already set.
        if (isAdsManagerInit) {
            ((Activity) ctx).finish();
        } else {
            isAdsManagerInit = true;
            super.initAds(ctx);
        }
    }

    @Override
    public void initSplash(Context ctx) {
        DAULogger.LogDByDebug("AdsManager  initSplash");
        if (DAULogger.IFTEST) {
            setLogLayout(ctx);
        }
        // A null or empty stored value means the key was never written, which is treated as the
        // first launch.
        String loadNum = UserApp.curApp().getSharePrefParamValue(KEY_FIRST_LOAD, null);
        // First launch marks the WelcomeAct ready at once and skips both the splash and
        // super.initSplash; in either branch ctx must be a WelcomeAct.
        if (TextUtils.isEmpty(loadNum)) {
            // 首次安装不用加载开屏
            UserApp.curApp().setSharePrefParamValue(KEY_FIRST_LOAD, "1");
            ((WelcomeAct) ctx).bIsInitReady = 1;
            DAULogger.LogDByDebug("AdsManager  showSplash 首次不加载开屏 ");
        } else {

            // The splash container is found in the window's decor view and captured by the
            // listener, so onCloseAd can detach it later.
            ViewGroup viewGroup = (ViewGroup) ((Activity) ctx).getWindow().getDecorView().findViewById
                    (R.id.alimama_layout_iv);
            DAUSplashListener splashListener = new DAUSplashListener() {
                @Override
                public void onShowAd() {
                    DAULogger.LogDByDebug("splash 展示成功");
                }

                @Override
                public void onReceiveAdSuccess() {
                    DAULogger.LogDByDebug("splash 请求成功");
                }

                // Failure and close both set bIsInitReady to 1, so the welcome screen is released
                // whether or not an ad was shown.
                @Override
                public void onReceiveAdFailed(String msg) {
                    ((WelcomeAct) ctx).bIsInitReady = 1;
                    DAULogger.LogDByDebug("splash 请求失败" + msg);
                }

                @Override
                public void onCloseAd() {
                    ((WelcomeAct) ctx).bIsInitReady = 1;
                    DAULogger.LogDByDebug("splash 点击关闭");
                    removeSplashView(viewGroup);

                }

                @Override
                public void onClickAd() {
                    DAULogger.LogDByDebug("splash 点击跳转");
                }
            };
            // The splash request is issued before super.initSplash runs.
            DAUAdzManager.getInstance().showSplash(viewGroup, ctx, splashListener);
            super.initSplash(ctx);
        }
    }

    /**
     * Hides the container, empties it and detaches it from its parent; the null checks turn a
     * missing container or an already-detached one into a no-op.
     */
    private void removeSplashView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
            viewGroup.removeAllViews();
            ViewGroup rootParent = (ViewGroup) viewGroup.getParent();
            if (rootParent != null) {
                rootParent.removeView(viewGroup);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void startRquestAds(Context ctx) {
        // Besides the template work, this stores the context that later interstitial callbacks
        // depend on.
        super.startRquestAds(ctx);
        mContext = ctx;
        if (DAULogger.IFTEST) {
            setLogLayout(ctx);
        }
    }

    @Override
    protected void initBanner(Context ctx) {
        DAULogger.LogDByDebug("AdsManager  initBanner");
        DAUAdzManager.getInstance().initBanner(ctx, bannerListener);
    }

    @Override
    protected void showBannerView(Context ctx, int iLocation) {
        DAULogger.LogDByDebug("AdsManager  showBannerView isHighMemorySDK : " + isHighMemorySDK);
        // The position is stored even when the banner ends up hidden below, so the interstitial
        // close callback can restore it at the same spot.
        bannerPosition = iLocation;
        // Under isOppoProject, a banner request made while an interstitial is showing is turned
        // into a hide.
        if (isOppoProject() && isShowInsert) {
            //隐藏banner
            hiddenBannerView(ctx);
        } else {
            DAUAdzManager.getInstance().showBanner(iLocation, isHighMemorySDK);
        }
    }

    @Override
    protected void hiddenBannerView(Context ctx) {
        DAULogger.LogDByDebug("AdsManager  hiddenBannerView");
        DAUAdzManager.getInstance().hiddenBanner();
    }

    /**
     * Banner callbacks only log and change no state.
     */
    DAUBannerListener bannerListener = new DAUBannerListener() {
        @Override
        public void onShowAd() {
            DAULogger.LogDByDebug("AdsManager banner show");
        }

        @Override
        public void onReceiveAdSuccess() {
            DAULogger.LogDByDebug("AdsManager banner success");
        }

        @Override
        public void onReceiveAdFailed(String msg) {
            DAULogger.LogDByDebug("AdsManager  banner fail error " + msg);
        }

        @Override
        public void onCloseAd() {
            DAULogger.LogDByDebug("AdsManager banner close");
        }

        @Override
        public void onClickAd() {
            DAULogger.LogDByDebug("AdsManager  banner click");
        }
    };

    @Override
    protected void initInterstital(Context ctx) {
        DAULogger.LogDByDebug("AdsManager  initInterstital");
        // Clears isShowInsert before the first load, so a flag left from an earlier session cannot
        // keep banners hidden.
        isShowInsert = false;
        DAUAdzManager.getInstance().initInterstitial(ctx, interstitialListener);
        DAUAdzManager.getInstance().loadInterstitial();
    }

    @Override
    public void showInterstitial(String nickName) {
        // The name is saved before the template call, so every later SDK call and analytics event
        // uses this placement.
        mGameName = nickName;
        super.showInterstitial(nickName);
    }

    @Override
    protected void showInterstitalView(Context ctx) {
        DAULogger.LogDByDebug("AdsManager  showInterstitalView");
        // The whole show is skipped while a rewarded video is on screen.
        if (!isVideoShow){

            if (isOppoProject()) {

                // Under isOppoProject, isShowInsert is set only when an ad is ready, and the
                // banner is hidden only if showBanner had marked it shown; the show call below
                // runs in both modes.
                if (DAUAdzManager.getInstance().isInterstitialReady(mGameName)) {
                    isShowInsert = true;
                    if (isShowBanner) {
                        //隐藏banner
                        hiddenBannerView(ctx);
                    }
                } else {
                    isShowInsert = false;
                }
            }
            DAUAdzManager.getInstance().showInterstitial(mGameName);

        }

    }

    @Override
    protected boolean isInterstitialReady() {
        return DAUAdzManager.getInstance().isInterstitialReady(mGameName);
    }

    DAUInterstitialListener interstitialListener = new DAUInterstitialListener() {
        @Override
        public void onShowAd() {
            DAULogger.LogDByDebug("AdsManager  inters 展示成功 mGameName : " + mGameName);
            // Analytics records the mContext and mGameName current at show time.
            AdsAnalytics.EventAdsAnalyticsShow(mContext, ADSTYPE.INSERT, mGameName);
        }

        @Override
        public void onReceiveAdSuccess() {
            DAULogger.LogDByDebug("AdsManager  inters 请求成功");
        }

        @Override
        public void onReceiveAdFailed(String msg) {
            DAULogger.LogDByDebug("AdsManager  inters 请求失败 error " + msg);
            // A load failure clears isShowInsert, so showBannerView stops turning banner requests
            // into hides.
            isShowInsert = false;
        }

        @Override
        public void onCloseAd() {
            DAULogger.LogDByDebug("AdsManager  inters 点击关闭");
            // Example: a banner shown at position 2, then hidden by an interstitial, is shown
            // again at 2 here, using the stored bannerPosition and mContext.
            isShowInsert = false;
            if (isOppoProject() && isShowBanner) {
                //显示Banner
                showBannerView(mContext, bannerPosition);
            }
        }

        @Override
        public void onClickAd() {
            DAULogger.LogDByDebug("AdsManager  inters 点击跳转");
        }
    };

    DAUVideoListener videoListener = new DAUVideoListener() {
        @Override
        public void onVideoStarted() {
            DAULogger.LogDByDebug("AdsManager  onVideoStarted");
            // The reward flag is reset at start, so a reward from an earlier video does not carry
            // over to this one.
            isVideoReward = false;
            isVideoShow = true;
        }

        @Override
        public void onVideoRewarded(String msg) {
            DAULogger.LogDByDebug("AdsManager  onVideoRewarded");
            isVideoReward = true;
        }

        @Override
        public void onVideoCompleted() {
            DAULogger.LogDByDebug("AdsManager  onVideoCompleted");
        }

        @Override
        public void onVideoAdLoaded() {
            DAULogger.LogDByDebug("AdsManager  onVideoAdLoaded");
            // The load callback reports status 2 and the failure callback reports status 1 to the
            // template.
            setVideoStatus(2);
        }

        @Override
        public void onVideoAdFailedToLoad(String msg) {
            DAULogger.LogDByDebug("AdsManager  onVideoAdFailedToLoad");
            setVideoStatus(1);
        }

        @Override
        public void onVideoAdClosed() {
            DAULogger.LogDByDebug("AdsManager  onVideoAdClosed isVideoReward : " + isVideoReward);
            // The outcome is decided only at close: a video closed without any onVideoRewarded
            // call ends in videoRewardFailed.
            if (isVideoReward) {
                videoReward();
            } else {
                videoRewardFailed();
            }
            // Cleared after the reward is handled, which lets interstitials show again.
            isVideoShow = false;
        }

    };

    @Override
    public void initVideo(Context ctx) {
        DAUAdzManager.getInstance().initVideo(ctx, videoListener);
    }

    @Override
    public boolean isVideoReady(Context ctx) {
        // The ctx argument is not used; readiness comes from the SDK alone.
        return DAUAdzManager.getInstance().isVideoReady();
    }

    @Override
    public void showVideo(Context ctx, int iType) {
        super.showVideo(ctx, iType);
        // The SDK is asked to show first; if the check that follows reports no ready video, status
        // 1 is set, the same value the load-failure callback uses.
        DAUAdzManager.getInstance().showVideo();
        if (!isVideoReady(ctx)) {
            setVideoStatus(1);
        }
    }

    /**
     * Append-only store of every native ad received; each ad's index here is the position the game
     * later passes to trackFeedAds.
     */
    private List<DAUNativeAdsInfo> mInfoList = new ArrayList<>();

    @Override
    public void requestFeedAds(Context ctx, String strChannel, int adNum, final AdsFeedCallback callback) {
        DAULogger.LogDByDebug("AdsManager  requestFeedAds");
        DAUAdzManager.getInstance().requestNativeAds(strChannel, adNum, ctx, new DAUNativeListener() {

            @Override
            public void onReceiveNativeAdSuccess(List<DAUNativeAdsInfo> list) {
                if (null != callback) {
                    DAULogger.LogDByDebug("AdsManager" + String.format("广告条数为%d", list.size()));
                    // An empty result is reported as a failure with code 0, not as a success with
                    // no items.
                    if (list.size() == 0) {
                        callback.onRequestFeedAdFail("Feed adList is empty", 0);
                    } else {
                        List<FeedAdsInfo> infoList = new ArrayList<>();
                        for (DAUNativeAdsInfo nativeAdsInfo : list) {
                            FeedAdsInfo feedInfo = new FeedAdsInfo();
                            feedInfo.setContent(nativeAdsInfo.getContent());
                            // Indexes continue across requests: a first batch of 3 gets 0, 1 and
                            // 2, and a second batch of 2 gets 3 and 4.
                            feedInfo.index = mInfoList.size();
                            infoList.add(feedInfo);
                            mInfoList.add(nativeAdsInfo);
                        }
                        // Only the content is copied into FeedAdsInfo; the SDK objects stay in
                        // mInfoList for tracking.
                        callback.onRequestFeedAdSuccess("0", infoList);
                    }
                }
            }

            @Override
            public void onReceiveNativeAdFailed(String msg) {
                if (null != callback) {
                    callback.onRequestFeedAdFail(msg, 0);
                }
            }
        });
    }

    @Override
    public void trackFeedAds(TrackType trackType, int position, View contentView) {
        super.trackFeedAds(trackType, position, contentView);
        // A position at or past the end, for example 5 when 5 ads are stored, is logged and
        // ignored.
        if (mInfoList.size() <= position) {
            DAULogger.LogDByDebug("AdsManager" + "下标错误");
            return;
        }
        DAUNativeAdsInfo adInfo = mInfoList.get(position);
        if (null != adInfo) {
            // Comparing ordinals matches the enum constants: a show attaches the view, a click
            // forwards the click, and a close removes the ad.
            int trackTypeInt = trackType.ordinal();
            if (TrackType.TRACK_SHOW.ordinal() == trackTypeInt) {
                DAULogger.LogDByDebug("AdsManager" + "展示广告");
                adInfo.attachAdView(contentView);
            } else if (TrackType.TRACK_CLICK.ordinal() == trackTypeInt) {
                DAULogger.LogDByDebug("AdsManager" + "点击广告");
                adInfo.onClickAd(contentView);
            } else if (TrackType.TRACK_CLOSE.ordinal() == trackTypeInt) {
                DAULogger.LogDByDebug("AdsManager" + "移除广告");
                adInfo.onRemoveAd(contentView);
                // The slot is set to null instead of removed, so the other indexes stay valid;
                // later tracking for this position stops at the null check.
                mInfoList.set(position, null);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        DAULogger.LogDByDebug("AdsManager" + "onPause");
        // Pause and resume are forwarded to the SDK with a null argument after the template
        // handles them.
        DAUAdzManager.getInstance().pause(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        DAULogger.LogDByDebug("AdsManager" + "onResume");
        DAUAdzManager.getInstance().resume(null);
    }

    @Override
    public void onConfigurationChanged(Context ctx, Configuration cfg) {
        // Forwarded straight to the SDK without calling the template.
        DAUAdzManager.getInstance().onConfigurationChanged(ctx, cfg);
    }

    @Override
    public boolean onBackPressed() {
        DAULogger.LogDByDebug("AdsManager" + "onBackPressed");
        // The SDK's answer is returned as this method's result to the caller.
        return DAUAdzManager.getInstance().onBackPressed();
    }

    @Override
    public void hiddenBanner() {
        // The flag is cleared first, so the next showBanner call passes its guard.
        isShowBanner = false;
        super.hiddenBanner();
    }

    @Override
    public void showBanner(int iLocation, boolean isHighMemorySDK) {
        // Repeated show requests while a banner is marked shown are ignored until hiddenBanner
        // clears the flag.
        if (!isShowBanner) {
            isShowBanner = true;
            // Stored so that later showBannerView calls pass the same memory filter to the SDK.
            this.isHighMemorySDK = isHighMemorySDK;
            super.showBanner(iLocation, isHighMemorySDK);
        }
    }

    private boolean isOppoProject() {
        // Reads a boolean ads config flag, which is false when the flag is not set.
        return ContantReader.getAdsContantValueBool("isOppoAdsSDK", false);
    }

    @Override
    public void onDestory() {
        DAULogger.LogDByDebug("AdsManager   onDestory : ");
        // The SDK is destroyed before the template's own teardown.
        DAUAdzManager.getInstance().onDestroy();
        super.onDestory();
    }

    @Override
    public void trackVideo(int type ) {

        // The permission check only affects logging; the switch below runs in both cases.
        if (!isAllowShowVideo()){
            DAULogger.LogDByDebug("AdsManager trackVideo not allow video ");
        }

        DAULogger.LogDByDebug("AdsManager trackVideo type : " + type);
        // Type 1 reports a video request and type 2 a video back event; any other value is
        // ignored.
        switch (type){
            case 1:
                DAUAdzManager.getInstance().setVideoRequest();
            break;
            case 2:
                DAUAdzManager.getInstance().setVideoBack();
                break;
        }
    }
}
