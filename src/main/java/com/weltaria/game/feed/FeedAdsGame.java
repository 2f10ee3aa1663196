/*
 * Keeps a pool of feed ads for one ad location and serves them to game scenes by game ad id.
 * gameRequestAds or checkList start a RequestFeedAdsGame batch, and its success callback appends
 * the entries to feedAdsList. canLoadAds and loadAndShow pick the first unshown (UNKNOW) entry
 * with a matching id, clickAds reports clicks on shown ones, and removeAds reports a close and
 * drops the entry. requestFinish marks whether a batch is in flight. Each request saves ctx, type
 * and count so that checkList can refill with the same values once no unshown entries remain.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedAdsGame {

    public static final String TAG = "Feed Ads Game";

    /**
     * Appended from the request callback and read or trimmed by the scene calls; as a synchronized
     * list, single calls such as add, get and remove take its lock.
     */
    private List<FeedAdsGameInfo> feedAdsList = Collections.synchronizedList(new ArrayList<FeedAdsGameInfo>());
    /**
     * Batch size asked of the last request, reused by checkList for refills.
     */
    private int count = 0;

    /**
     * Ad location sent with each request; a null or empty value stops requestAds before any
     * request.
     */
    private String locationId;
    /**
     * Saved by requestAds and cast to Activity throughout, so it must be an Activity.
     */
    private Context ctx;
    private GameAdsBtnType type;

    /**
     * False while a batch is in flight; the delegate callbacks set it back to true, and
     * gameRequestAds and checkList only start a request when it is true.
     */
    private boolean requestFinish = true;

    public FeedAdsGame(String id) {
        locationId = id;
        requestFinish = true;
    }

    public void gameRequestAds(Context content, GameAdsBtnType type, int count) {
        // Drops the call while a batch is still pending, so repeated init calls do not stack
        // requests.
        if (requestFinish) {
            requestFinish = false;
            requestAds(content, type, count);
        }
    }

    private void requestAds(Context content, final GameAdsBtnType type, final int count) {
        // Saved before the guards below, so a later checkList refills with these values.
        ctx = content;
        this.type = type;
        this.count = count;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (locationId == null || locationId.length() == 0) {
            return;
        }
        // A count of 0 means the scene wants no ads, so nothing is requested.
        if (count == 0) {
            return;
        }

        UserApp.LogD(TAG, String.format("开始请求%s广告,数量:%d", type.toString(), count));
        RequestFeedAdsGame adsGame = new RequestFeedAdsGame(ctx);
        adsGame.start(type, locationId, count, new RequestFeedAdsGame.ReuqestFeedAdsGameDelegate() {
            @Override
            public void onRequestFeedAdSuccess(List<FeedAdsGameInfo> infoList) {
                // Reopens requests; the new entries start as UNKNOW and become available to
                // canLoadAds.
                requestFinish = true;

                UserApp.LogD(TAG, String.format("%s广告请求成功:%d", type.toString(), infoList.size()));
                feedAdsList.addAll(infoList);
            }

            @Override
            public void onRequestFeedAdFail(String msg, int code) {
                UserApp.LogD(TAG, String.format("%s广告请求失败:%d", type.toString(), code));
                // A failed batch also reopens requests; the next checkList that finds no unshown
                // entries tries again.
                requestFinish = true;
            }
        });
    }

    /**
     * Recycles the bitmaps held by an entry's image views and drops the references; each view's
     * drawable is cast to BitmapDrawable, so another drawable type throws ClassCastException.
     */
    private void removeFeedAdsGameInfo(FeedAdsGameInfo info) {
        if (info != null) {

            /**
             * 销毁图片资源
             */
            if (info.adsData != null && info.adsData instanceof ImageView) {
                // adsData is recycled here only when it is itself an ImageView.
                BitmapDrawable bmpDraw = (BitmapDrawable) ((ImageView) info.adsData).getDrawable();
                Bitmap bmp = bmpDraw.getBitmap();
                FeedAdsCommonFun.recycleBitmap(bmp);
                info.adsData = null;
            }

            if (info.img_view != null && info.img_view instanceof ImageView) {
                BitmapDrawable bmpDraw = (BitmapDrawable) info.img_view.getDrawable();
                Bitmap bmp = bmpDraw.getBitmap();
                FeedAdsCommonFun.recycleBitmap(bmp);
                info.img_view = null;
            }

            if (info.active_view != null && info.active_view instanceof ImageView) {
                BitmapDrawable bmpDraw = (BitmapDrawable) info.active_view.getDrawable();
                Bitmap bmp = bmpDraw.getBitmap();
                FeedAdsCommonFun.recycleBitmap(bmp);
                info.active_view = null;
            }

            if (info.icon_view != null && info.icon_view instanceof ImageView) {
                BitmapDrawable bmpDraw = (BitmapDrawable) info.icon_view.getDrawable();
                Bitmap bmp = bmpDraw.getBitmap();
                FeedAdsCommonFun.recycleBitmap(bmp);
                info.icon_view = null;
            }

        }
    }

    /**
     * Returns true when the first unshown entry with this id can be displayed; an entry of type
     * DATA_VIEW_ADMOB whose parent_view is GONE counts as not displayable. The search stops at the
     * first match, so a later unshown entry with the same id is not checked. A false result asks
     * checkList to refill if the pool has no unshown entries left.
     */
    public boolean canLoadAds(int id) {

        boolean can = false;
        List<FeedAdsGameInfo> adsIdList = feedAdsList;
        final int size = adsIdList.size();
        for (int i = 0; i < size; i++) {
            FeedAdsGameInfo feedInfo = adsIdList.get(i);
            // Ordinal equality with UNKNOW means the entry has not been shown, clicked or closed
            // yet.
            if (feedInfo != null && feedInfo.status.ordinal() == FeedAdsGameInfo.GameAdsStatus.UNKNOW.ordinal() && feedInfo.gameAdsId == id) {
                if (feedInfo.type.equals(FeedAdsType.DATA_VIEW_ADMOB) && feedInfo.parent_view != null && feedInfo.parent_view.getVisibility() == View.GONE) {
                    can = false;
                } else {
                    can = true;
                }
                break;
            }
        }
        if (!can) {
            checkList();
        }
        return can;
    }

    /**
     * Attaches the first unshown entry with this id to view and reports the show; with no match
     * nothing happens. An entry stays UNKNOW until trackShow runs, so an ad that could not be laid
     * out stays available for a later call.
     */
    public void loadAndShow(int id, final ViewGroup view) {

        final int size = feedAdsList.size();
        for (int i = 0; i < size; i++) {
            final FeedAdsGameInfo feedInfo = feedAdsList.get(i);
            if (feedInfo != null && feedInfo.status.ordinal() == FeedAdsGameInfo.GameAdsStatus.UNKNOW.ordinal() && feedInfo.gameAdsId == id) {

                showAds(feedInfo, view);
                // An ad that showAdsAdmob could not lay out is not added, and not shown.
                if (feedInfo.adsData != null && feedInfo.adsData.getParent() == view) {
                    feedInfo.trackShow(view);
                }
                // Only one ad is shown per call.
                break;
            }
        }
    }

    /**
     * Reports a close for the first entry with this id and removes it from the pool, then checks
     * whether a refill is needed; ids of 0 or below skip the search but still run checkList.
     */
    public void removeAds(int id, final ViewGroup view) {
        UserApp.LogD(TAG, String.format("移除%d号广告", id));
        if (id > 0) {
            final int size = feedAdsList.size();
            for (int i = 0; i < size; i++) {
                final FeedAdsGameInfo feedInfo = feedAdsList.get(i);

                if (feedInfo != null && (feedInfo.status.ordinal() != FeedAdsGameInfo.GameAdsStatus.UNKNOW.ordinal() || feedInfo.status.ordinal() != FeedAdsGameInfo.GameAdsStatus.CLOSE.ordinal())) {
                    if (feedInfo.gameAdsId == id) {

                        // The close is reported before removal, while the entry still carries its
                        // manager and index.
                        feedInfo.trackClose(view);
                        feedAdsList.remove(feedInfo);
                        // Leaving the loop right after removal matters: size was read before the
                        // loop, so continuing would index past the shrunk list.
                        break;
                    }
                }
            }
        }
        checkList();
    }

    /**
     * 显示广告
     *
     * @param info
     * @param parentView
     */
    private void showAds(FeedAdsGameInfo info, final ViewGroup parentView) {
        UserApp.LogD(TAG, String.format("即将展示%d号广告", info.gameAdsId));
        // Only big end-scene ads of type DATA_VIEW_ADMOB get the custom layout; every other entry
        // is added filling the parent.
        if (info.gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG) && info.type.equals(FeedAdsType.DATA_VIEW_ADMOB)) {
            showAdsAdmob(info, parentView);

        } else {
            parentView.addView(info.adsData, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Lays out the native ad's child views inside a box the size of parentView, then adds adsData
     * at that size on a white background. In the first company branch the media takes the top 80%
     * below a margin, the icon, title and action share the bottom strip, and the subtitle is
     * hidden; in the second branch the media fills the box. Returns without adding anything if the
     * activity is finishing or no positive size is known.
     */
    @SuppressLint("ResourceAsColor")
    private void showAdsAdmob(FeedAdsGameInfo info, final ViewGroup parentView) {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        int bgWidth = parentView.getWidth();
        int bgHeight = parentView.getHeight();


        // Before layout the view reports 0x0, so the requested layout size is used instead.
        // MATCH_PARENT or WRAP_CONTENT give negative values here: no size either.
        if (bgWidth == 0 || bgHeight == 0) {
            bgWidth = parentView.getLayoutParams().width;
            bgHeight = parentView.getLayoutParams().height;
        }

        if (bgWidth <= 0 || bgHeight <= 0) {
            UserApp.LogD(TAG, "添加广告View, 开始重新布局Admob广告,宽高为空，直接返回了。");
            return;
        }
        UserApp.LogD(TAG, "添加广告View, 开始重新布局Admob广告");

        // Child views prepared on the request side; media_view is used without a null check in
        // both branches, so it must be set.
        FrameLayout mediaView = info.media_view;
        ImageView icon = info.icon_view;
        TextView title = info.title_view;
        TextView subTitle = info.text_view;
        ImageView action = info.active_view;

        if (info.company.toLowerCase().contains("admob")) {
            // 8dp margin converted to pixels, used around the media, icon and title.
            int space = CommonUtil.dip2px(ctx, 8);

            FrameLayout.LayoutParams mediaViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mediaViewParams.leftMargin = 0;
            mediaViewParams.topMargin = space;
            mediaViewParams.width = bgWidth;
            // Worked numbers for a 400x300 box with space 16: the media is 400 wide and 224 high,
            // 16 from the top.
            mediaViewParams.height = (int) (bgHeight * 0.8f) - space;
            mediaViewParams.gravity = Gravity.LEFT | Gravity.TOP;
            mediaView.setLayoutParams(mediaViewParams);

            if (icon != null) {
                final FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                iconParams.leftMargin = space;
                // The icon sits in the bottom 20% strip: the same box gives top 248, width 64,
                // height 44.
                iconParams.topMargin = (int) (bgHeight * 0.8f) + space / 2;
                iconParams.width = (int) (bgWidth * 0.2f) - space;
                iconParams.height = (int) (bgHeight * 0.2f) - space;
                iconParams.gravity = Gravity.LEFT;
                icon.setLayoutParams(iconParams);

            }

            if (title != null) {
                final FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Without an icon the title starts at the left margin; with one it starts after
                // the icon's 20% column, e.g. left 80, top 240, 240 wide and 60 high for 400x300.
                if (icon == null) {
                    titleParams.leftMargin = space;
                    titleParams.topMargin = (int) (bgHeight * 0.8f) + space;
                    titleParams.width = (int) (bgWidth * 0.8f) - space;
                    titleParams.height = (int) (bgHeight * 0.2f) - space;
                } else {
                    titleParams.leftMargin = (int) (bgWidth * 0.2f);
                    titleParams.topMargin = (int) (bgHeight * 0.8f);
                    titleParams.width = (int) (bgWidth * 0.6f);
                    titleParams.height = (int) (bgHeight * 0.2f);
                }
                titleParams.gravity = Gravity.LEFT;
                title.setLayoutParams(titleParams);
                title.setTextColor(Color.parseColor("#444444"));
                title.setMaxEms(30);
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setMaxLines(1);

            }

            if (action != null) {

                final FrameLayout.LayoutParams actionParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The action image sits in the bottom-right corner: 400x300 gives left 340, top
                // 255 and a 40x30 box, with the image scaled down to fit inside it.
                actionParams.leftMargin = (int) (bgWidth * 0.85f);
                actionParams.topMargin = (int) (bgHeight * 0.85f);
                actionParams.width = (int) (bgWidth * 0.1f);
                actionParams.height = (int) (bgHeight * 0.1f);
                actionParams.gravity = Gravity.LEFT;
                action.setAdjustViewBounds(true);
                action.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                action.setLayoutParams(actionParams);
            }

            if (subTitle != null) {
                // No room is laid out for this text line, so it is hidden.
                subTitle.setVisibility(View.GONE);
            }
        } else if (info.company.toLowerCase().contains("vungle")) {
            // The media fills the whole box for this company; the other children keep their own
            // layout.
            FrameLayout.LayoutParams mediaViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mediaViewParams.leftMargin = 0;
            mediaViewParams.topMargin = 0;
            mediaViewParams.width = bgWidth;
            mediaViewParams.height = bgHeight;
            mediaViewParams.gravity = Gravity.LEFT | Gravity.TOP;
            mediaView.setLayoutParams(mediaViewParams);
        }

        // A company that matches neither branch is still added, with its children left as they
        // were.
        parentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Uses an explicit size rather than MATCH_PARENT so the ad matches the box its children
        // were laid out for, even when that size came from layout params.
        parentView.addView(info.adsData, new RelativeLayout.LayoutParams(bgWidth, bgHeight));
    }

    /**
     * Refills the pool on the UI thread when no unshown entries remain and no request is in
     * flight, reusing the location, type and count of the last request; does nothing if the
     * activity is finishing.
     */
    private void checkList() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                // Under the list's lock: removeAds takes entries out on the game thread.
                synchronized (feedAdsList) {
                    for (int i = 0, size = feedAdsList.size(); i < size; i++) {
                        FeedAdsGameInfo feedInfo = feedAdsList.get(i);
                        if (feedInfo != null && feedInfo.status.ordinal() == FeedAdsGameInfo.GameAdsStatus.UNKNOW.ordinal()) {
                            count++;
                        }
                    }
                }

                UserApp.LogD(TAG, String.format("%s位置核对广告,未展示%d条， 最大需要%d条,是否正在请求广告:%b", type.toString(), count, FeedAdsGame.this.count, !requestFinish));
                // Both conditions are needed: leftover unshown ads can still serve the scene, and
                // an open request will add more.
                if (count <= 0 && requestFinish) {
                    // Set here because requestAds is called directly rather than through
                    // gameRequestAds.
                    requestFinish = false;
                    requestAds(ctx, type, FeedAdsGame.this.count);
                }
            }
        });
    }

    /**
     * Reports a click for the first already shown entry with this id; unshown entries are skipped,
     * so a click is never reported before its show.
     */
    public void clickAds(int id, final ViewGroup view) {

        final int size = feedAdsList.size();
        for (int i = 0; i < size; i++) {
            final FeedAdsGameInfo feedInfo = feedAdsList.get(i);
            if (feedInfo != null && feedInfo.gameAdsId == id && feedInfo.status.ordinal() != FeedAdsGameInfo.GameAdsStatus.UNKNOW.ordinal()) {
                UserApp.LogD(TAG, String.format("点击%d号广告", id));


                // The status becomes CLICK, so later clicks on the same id still match and report
                // again.
                feedInfo.trackClick(view);

                break;
            }
        }

    }
}
