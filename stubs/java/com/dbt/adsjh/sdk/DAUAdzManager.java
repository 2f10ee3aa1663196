package com.dbt.adsjh.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dbt.adsjh.adapters.DAUNativeAdsInfo;
import com.dbt.adsjh.listenser.DAUBannerListener;
import com.dbt.adsjh.listenser.DAUInterstitialListener;
import com.dbt.adsjh.listenser.DAUNativeListener;
import com.dbt.adsjh.listenser.DAUSplashListener;
import com.dbt.adsjh.listenser.DAUVideoListener;
import com.weltaria.ad.FeedAdsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the maker's ad SDK, which is not part of this project (nor are its ad networks).
 * Each ad is a plain view in the screen that asked for it, and the listeners hear what a
 * network's ad would tell them, a load's answer later on the main looper as a network's comes:
 * the splash shows for SPLASH_MILLIS, then closes; the banner is a strip at the top or the
 * bottom; the interstitial is a full-screen dialog with a close button, loaded again after it
 * closes; the video is a full-screen dialog that rewards after VIDEO_MILLIS (closing it earlier
 * gives no reward) and loads again after it closes. Feed ads are entries whose images are on the
 * SDK's image server, IMAGE_SERVER, and whose pages are at AD_PAGES.
 */
public class DAUAdzManager {
    public static final String IMAGE_SERVER = "http://img.ads.dbt.example/adimg/";
    public static final String AD_PAGES = "http://ads.dbt.example/ad/";
    public static final long SPLASH_MILLIS = 3000;
    public static final long VIDEO_MILLIS = 5000;

    private static DAUAdzManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Application app;
    private Activity bannerAct;
    private DAUBannerListener bannerListener;
    private TextView bannerView;
    private Activity interAct;
    private DAUInterstitialListener interListener;
    private boolean interLoaded;
    private Activity videoAct;
    private DAUVideoListener videoListener;
    private boolean videoLoaded;
    private Dialog showing;
    private int nativeAdsMade = 0;
    private int videoRequests = 0;
    private int videoBacks = 0;

    public static synchronized DAUAdzManager getInstance() {
        if (instance == null) {
            instance = new DAUAdzManager();
        }
        return instance;
    }

    public void initApplication(Application app) {
        this.app = app;
    }

    public boolean isInitialized() {
        return app != null;
    }

    private static TextView adView(Context ctx, String word, int color) {
        TextView view = new TextView(ctx);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** A full-screen ad with a close button; closing it runs onClose. */
    private Dialog showFullScreen(Activity act, String word, final Runnable onClose) {
        final Dialog dialog = new Dialog(act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(adView(act, word, Color.rgb(0x6A, 0x1B, 0x9A)),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(act);
        close.setText("关闭");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            showing = null;
            onClose.run();
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        showing = dialog;
        return dialog;
    }

    //================ splash ================
    public void showSplash(ViewGroup container, Context ctx, final DAUSplashListener listener) {
        if (container == null) {
            listener.onReceiveAdFailed("no splash container");
            return;
        }
        final TextView splash = adView(ctx, "AD", Color.rgb(0xC6, 0x28, 0x28));
        splash.setOnClickListener(v -> listener.onClickAd());
        container.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onReceiveAdSuccess();
        listener.onShowAd();
        main.postDelayed(listener::onCloseAd, SPLASH_MILLIS);
    }

    //================ banner ================
    public void initBanner(Context ctx, DAUBannerListener listener) {
        bannerAct = (Activity) ctx;
        bannerListener = listener;
        bannerView = adView(ctx, "AD", Color.rgb(0xEF, 0x6C, 0x00));
        bannerView.setOnClickListener(v -> bannerListener.onClickAd());
        listener.onReceiveAdSuccess();
    }

    /** Position 2 is the top of the screen, any other the bottom. */
    public void showBanner(int position, boolean highMemory) {
        if (bannerView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * bannerAct.getResources().getDisplayMetrics().density),
                position == 2 ? Gravity.TOP : Gravity.BOTTOM);
        if (bannerView.getParent() == null) {
            ((ViewGroup) bannerAct.findViewById(android.R.id.content)).addView(bannerView, lp);
        } else {
            bannerView.setLayoutParams(lp);
        }
        bannerView.setVisibility(View.VISIBLE);
        bannerListener.onShowAd();
    }

    public void hiddenBanner() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    //================ interstitial ================
    public void initInterstitial(Context ctx, DAUInterstitialListener listener) {
        interAct = (Activity) ctx;
        interListener = listener;
    }

    public void loadInterstitial() {
        main.post(() -> {
            interLoaded = true;
            interListener.onReceiveAdSuccess();
        });
    }

    public boolean isInterstitialReady(String name) {
        return interLoaded;
    }

    public void showInterstitial(String name) {
        if (!interLoaded || interAct == null || showing != null) {
            return;
        }
        interLoaded = false;
        showFullScreen(interAct, "AD", () -> {
            interListener.onCloseAd();
            loadInterstitial();
        });
        interListener.onShowAd();
    }

    //================ video ================
    public void initVideo(Context ctx, DAUVideoListener listener) {
        videoAct = (Activity) ctx;
        videoListener = listener;
        loadVideo();
    }

    private void loadVideo() {
        main.post(() -> {
            videoLoaded = true;
            videoListener.onVideoAdLoaded();
        });
    }

    public boolean isVideoReady() {
        return videoLoaded;
    }

    public void showVideo() {
        if (!videoLoaded || showing != null) {
            return;
        }
        videoLoaded = false;
        final Runnable reward = () -> {
            videoListener.onVideoRewarded("reward");
            videoListener.onVideoCompleted();
        };
        showFullScreen(videoAct, "VIDEO", () -> {
            main.removeCallbacks(reward);
            videoListener.onVideoAdClosed();
            loadVideo();
        });
        videoListener.onVideoStarted();
        main.postDelayed(reward, VIDEO_MILLIS);
    }

    /** The game's reports of video requests and of videos watched to the end. */
    public void setVideoRequest() {
        videoRequests++;
    }

    public void setVideoBack() {
        videoBacks++;
    }

    public int getVideoRequests() {
        return videoRequests;
    }

    public int getVideoBacks() {
        return videoBacks;
    }

    //================ feed ================
    public void requestNativeAds(String channel, final int count, Context ctx, final DAUNativeListener listener) {
        final List<DAUNativeAdsInfo> ads = new ArrayList<DAUNativeAdsInfo>();
        for (int i = 0; i < count; i++) {
            int n = ++nativeAdsMade;
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("type", FeedAdsType.DATA);
            content.put("title", "广告 " + n);
            content.put("sub_title", channel);
            content.put("icon_url", IMAGE_SERVER + "icon_" + n + ".png");
            content.put("img_url", IMAGE_SERVER + "big_" + n + ".png");
            content.put("company", "DBT");
            content.put("link", AD_PAGES + n);
            ads.add(new DAUNativeAdsInfo(content));
        }
        main.post(() -> listener.onReceiveNativeAdSuccess(ads));
    }

    //================ screen ================
    public void pause(Context ctx) {
    }

    public void resume(Context ctx) {
    }

    public void onConfigurationChanged(Context ctx, Configuration config) {
    }

    /** The full-screen ads close with their own button, not with Back. */
    public boolean onBackPressed() {
        return false;
    }

    public void onDestroy() {
        hiddenBanner();
        if (showing != null) {
            showing.dismiss();
            showing = null;
        }
    }
}
