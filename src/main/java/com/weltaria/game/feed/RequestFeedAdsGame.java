/*
 * Requests feed ads for one game button type, removes duplicates, converts each ad to a
 * FeedAdsGameInfo and prepares something displayable for it. Image ads are taken from a disk cache
 * or downloaded with Volley and wrapped in a layout with a corner logo, while view ads reuse their
 * filled parent view. Each finished ad lowers the shared loadingCount, and when it reaches zero
 * the collected adsList goes to the delegate. start must run first, because it sets the adsBtnType
 * and delegate that the later callbacks read.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RequestFeedAdsGame {
    public static final String TAG = "Feed to Game";
    private ReuqestFeedAdsGameDelegate delegate;
    private static int repeatCount = 0;
    private List<FeedAdsGameInfo> adsList;
    private AdsManagerTemplate feedAdsManager;
    private int loadingCount = 0;
    private static final String GAME_ADS_IMAGE_CACHE_DIR = "game_ads_cache";
    private Context ctx;
    private GameAdsBtnType adsBtnType;

    public RequestFeedAdsGame(Context ctx) {
        this.feedAdsManager = AdsManagerTemplate.getInstance();
        this.ctx = ctx;

        // Synchronized because ads are added from the ad callback and from Volley response
        // callbacks.
        adsList = Collections.synchronizedList(new ArrayList<FeedAdsGameInfo>());
    }

    /**
     * Stores the button type and delegate, then asks AdsManagerTemplate for count ads of scenesId,
     * and handles each ad returned.
     */
    public void start(GameAdsBtnType adsBtnType, String scenesId, int count, ReuqestFeedAdsGameDelegate delegate) {
        this.adsBtnType = adsBtnType;
        this.delegate = delegate;
        feedAdsManager.requestFeedAds(ctx, scenesId, count, new AdsManagerTemplate.AdsFeedCallback() {
            @Override
            public void onRequestFeedAdSuccess(String sceneId, List<FeedAdsInfo> infoList) {
                // A null or empty result is reported as a failure with code 0 rather than as an
                // empty success.
                if (infoList == null || infoList.size() == 0) {
                    callBackFailed("回调成功，但广告list为空", 0);
                    return;
                }

                List<FeedAdsInfo> distinctList = FeedAdsCommonFun.removeDuplicateWithOrder(infoList);

                // The countdown starts at the number of distinct ads, so loadingOver fires success
                // once each of them has lowered it. For example, 3 distinct ads need three calls
                // before the delegate hears back.
                loadingCount = distinctList.size();

                for (int i = 0; i < distinctList.size(); i++) {
                    FeedAdsInfo feedAdsInfo = distinctList.get(i);
                    HashMap<String, Object> feedAdsMap = feedAdsInfo.getContent();
                    FeedAdsGameInfo feedAdsGameInfo = FeedAdsCommonFun.feedMap2Obj(adsBtnType, feedAdsMap, feedAdsInfo.index, feedAdsManager);

                    // A parent view that something else has hidden makes the whole request fail,
                    // and no later ads are processed.
                    if (feedAdsGameInfo.parent_view != null && feedAdsGameInfo.parent_view.getVisibility() != View.VISIBLE) {
                        callBackFailed("广告控件被外力因素设置为不可见了，返回失败。", 0);
                        break;
                    }

                    // Ids come from the loop index: start icons get 11, 12, … and over-scene icons
                    // get 15, 16, …, while every big over-scene ad gets 99.
                    if (adsBtnType.ordinal() == GameAdsBtnType.START_SCENE_ICON.ordinal()) {
                        feedAdsGameInfo.gameAdsId = (i + 11);
                    } else if (adsBtnType.ordinal() == GameAdsBtnType.OVER_SCENE_ICON.ordinal()) {
                        feedAdsGameInfo.gameAdsId = (i + 15);
                    } else if (adsBtnType.ordinal() == GameAdsBtnType.OVER_SCENE_BIG.ordinal()) {
                        feedAdsGameInfo.gameAdsId = 99;
                    }
                    reqFeedAdsImage(ctx, feedAdsGameInfo);
                }
            }

            @Override
            public void onRequestFeedAdFail(String msg, int code) {
                callBackFailed(msg, code);
            }
        });
    }

    /**
     * Picks a preparation path from info.type. DATA downloads or reuses an image, DATA_VIEW reuses
     * the filled parent view, and DATA_VIEW_ADMOB does the same only for the big over-scene slot.
     * Ads that are accepted are added to adsList, and the shown paths call loadingOver whether or
     * not the ad was accepted.
     */
    protected void reqFeedAdsImage(final Context ctx, final FeedAdsGameInfo info) {
        if (info == null || ctx == null ||info.type == null) {
            loadingOver(ctx);
            return;
        } else if (info.type.equals(FeedAdsType.DATA) && !adsBtnType.equals(GameAdsBtnType.UNKNOW)) {
            String imageUrl;
            // The big over-scene slot shows the full image and the icon slots show the icon.
            if (adsBtnType.ordinal() == GameAdsBtnType.OVER_SCENE_BIG.ordinal()) {
                imageUrl = info.img_url;
            } else {
                imageUrl = info.icon_url;
            }
            if (TextUtils.isEmpty(imageUrl)) {
                loadingOver(ctx);
                return;
            }

            String diskCacheDir = FeedAdsCommonFun.getDiskCacheDir(ctx, GAME_ADS_IMAGE_CACHE_DIR).getPath();
            String spliceFile = diskCacheDir + "/" + FeedAdsCommonFun.parseSuffix(imageUrl);
            // When a cached file exists, only filePath is set (not adsData) and no network request
            // is made.
            if ((new File(spliceFile)).exists()) {
                info.filePath = spliceFile;
                FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
                loadingOver(ctx);
                UserApp.LogD(TAG, "Feed存在本地图片，不在从网络获取: " + info.toString());
                return;
            }

            Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                // The suppression covers removeOnGlobalLayoutListener, which needs API 16.
                @SuppressLint("NewApi")
                @Override
                public void onResponse(Bitmap response) {
                    // A null bitmap leaves the ad out but still counts it down.
                    if (response != null) {
                        final ImageView img = new ImageView(ctx);
                        img.setImageBitmap(response);
                        img.setId(500);

                        final RelativeLayout materiallayout = new RelativeLayout(ctx);
                        materiallayout.addView(img, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        // The logo is added after layout because materiallayout.getWidth() is 0
                        // until the layout has been measured.
                        materiallayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                //判断显示GDT图标还是官网图标
                                Bitmap bitmap;
                                if (info.company.contains("GDT")) {
                                    bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.logo_gdt);
                                } else {
                                    bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.guanggao);
                                }
                                if (bitmap != null) {
                                    ImageView logo = new ImageView(ctx);
                                    logo.setImageBitmap(bitmap);
                                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    int logoWidth = bitmap.getWidth();
                                    int logoHeight = bitmap.getHeight();
                                    if (info.gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG)) {
                                        int newWidth = CommonUtil.dip2px(ctx, 40f);
                                        // The logo is scaled to 40 dp wide and keeps its aspect
                                        // ratio. For example, an 80×40 px logo with 40 dp = 120 px
                                        // gives scale 1.5 and a size of 120×60.
                                        float scale = newWidth * 1.0f / logoWidth;
                                        layoutParam.width = (int) (logoWidth * scale);
                                        layoutParam.height = (int) (logoHeight * scale);
                                    } else {
                                        // Icons get a logo a third as wide as the container. For
                                        // example, a 300 px layout and a 50×20 logo give scale 2
                                        // and a size of 100×40.
                                        float scale = materiallayout.getWidth() / 3f / logoWidth;
                                        layoutParam.width = (int) (logoWidth * scale);
                                        layoutParam.height = (int) (logoHeight * scale);
                                    }
                                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    logo.setLayoutParams(layoutParam);

                                    materiallayout.addView(logo);
                                }
                                // Removing the listener keeps later layout passes from adding the
                                // logo again.
                                materiallayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });

                        // adsData is set at once, and the logo is attached later on the first
                        // layout.
                        info.adsData = materiallayout;

                        FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
                    }

                    loadingOver(ctx);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingOver(ctx);
                }
            };
            // A max width and height of 0 keep Volley from downscaling, and RGB_565 uses 2 bytes
            // per pixel.
            ImageRequest imageRequest = new ImageRequest(
                    imageUrl,
                    listener,
                    0,
                    0,
                    ImageView.ScaleType.CENTER,
                    Bitmap.Config.RGB_565,
                    errorListener);

            // The first timeout is 5 s, with up to 3 retries. With multiplier 1.0 Volley adds the
            // current timeout to itself on each retry, giving 5, 10, 20 and 40 s.
            imageRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            VolleySingleton.getInstance(ctx).addToRequestQueue(imageRequest);
        } else if (info.type.equals(FeedAdsType.DATA_VIEW)) {
            if (info.parent_view != null && info.parent_view.getChildCount() > 0) {
                info.adsData = info.parent_view;
                FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
            }
            loadingOver(ctx);
        } else if (info.type.equals(FeedAdsType.DATA_VIEW_ADMOB)) {
            if (adsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG)) {
                // AdMob views also need a media view before they are accepted.
                if (info.parent_view != null && info.parent_view.getChildCount() > 0 && info.media_view != null){
                    info.adsData = info.parent_view;
                    FeedAdsCommonFun.addFeedAdsGameInfo(adsList, info);
                }
            }
            loadingOver(ctx);
        }
        UserApp.LogD(TAG, "请求广告成功:" + info.toString());
    }

    /**
     * Callers run on the ad callback thread and the Volley response threads, so the count is
     * changed and tested under the lock.
     */
    private synchronized void loadingOver(final Context ctx) {
        loadingCount--;

        // The list is handed over by reference, so it is the same synchronized list the callbacks
        // filled.
        if (loadingCount == 0) {
            callBackSuccess(adsList);
        }
    }


    private void callBackSuccess(final List<FeedAdsGameInfo> list) {
        // With no delegate, the result is dropped.
        if (delegate != null) {
            delegate.onRequestFeedAdSuccess(list);
        }
    }

    private void callBackFailed(String msg, int code) {
        if (delegate != null) {
            delegate.onRequestFeedAdFail(msg, code);
        }
    }

    /**
     * Success can get fewer ads than requested, since ads that fail or are rejected are left out.
     * Local failures use code 0.
     */
    public interface ReuqestFeedAdsGameDelegate {

        void onRequestFeedAdSuccess(List<FeedAdsGameInfo> list);

        void onRequestFeedAdFail(String msg, int code);
    }
}
