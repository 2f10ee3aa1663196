/*
 * Static API that the game calls to create, load, position, show and remove feed ad views. Each
 * static method packs its arguments into a Message and posts it to AdsHandler. The handler runs
 * the matching underscore-prefixed instance method on the looper of the thread that built the
 * helper. The constructor must run first, because it sets the static handler and activity. Views
 * live in a SparseArray keyed by the tag that createAdsWidget hands out.
 */
package com.weltaria.game.feed;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.lang.ref.WeakReference;

@Keep
public class Cocos2dxAdsViewHelper {
    private static final int AdsTaskCreate = 0;
    private static final int AdsTaskRemove = 1;
    private static final int AdsTaskLoadAds = 2;
    private static final int AdsTaskSetRect = 3;
    private static final int AdsTaskSetVisible = 4;

    /**
     * Shared counter for widget tags; each createAdsWidget call takes the current value and
     * advances it by one.
     */
    private static int viewTag = 0;
    /**
     * Static and overwritten by every constructor call, so new widgets are always built with the
     * most recently supplied activity.
     */
    private static Activity mActivity = null;
    private FrameLayout mLayout = null;
    /**
     * Keyed by view tag. Entries are added when a widget is created and removed only in
     * _removeAdsWidget.
     */
    private SparseArray<Cocos2dxAdsView> relativeLayoutArray = null;
    private static final String TAG = Cocos2dxAdsViewHelper.class.getSimpleName();

    public Cocos2dxAdsViewHelper(Activity activity, FrameLayout layout) {
        UserApp.LogD("Feed Ads Game Cocos2dxAdsViewHelper", "信息流广告位构造函数");
        mAdsHandler = new AdsHandler(this);
        mActivity = activity;
        mLayout = layout;
        relativeLayoutArray = new SparseArray<>();
    }

    /**
     * Static and replaced by each constructor call, so static calls always reach the most recently
     * built helper.
     */
    static AdsHandler mAdsHandler = null;

    // 创建广告控件,返回控件ID,供游戏管理使用
    public static int createAdsWidget() {
        Message message = new Message();
        message.what = AdsTaskCreate;
        message.arg1 = viewTag;
        mAdsHandler.sendMessage(message);
        // The tag is returned before the view exists, because creation happens later on the
        // handler. For example, the first call posts tag 0, returns 0 and leaves the counter at 1.
        return viewTag++;
    }

    private void _createAdsWidget(int viewTag) {
        Cocos2dxAdsView relativeLayout = new Cocos2dxAdsView(mActivity, viewTag);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mLayout.addView(relativeLayout, lParams);
        relativeLayoutArray.put(viewTag, relativeLayout);
        UserApp.LogD("Feed Ads Game Cocos2dxAdsViewHelper", String.format("游戏广告位下标=%d, 信息流广告位创建成功", viewTag));
    }

    // 加载广告数据
    public static boolean loadAds(int viewTag, int scene, int id) {
        // The eligibility check runs synchronously on the caller's thread. When it is false,
        // nothing is posted and false is returned.
        boolean results = FeedAdsGameHelper.canLoadAdsDataStatic(scene, id);
        if (results) {
            Message message = new Message();
            message.what = AdsTaskLoadAds;
            message.arg1 = viewTag;
            message.arg2 = scene;
            // The id travels boxed in obj because arg1 and arg2 are already used. The handler
            // unboxes it with a default of 0.
            message.obj = id;
            mAdsHandler.sendMessage(message);
        }
        return results;
    }

    /**
     * An unknown tag, such as one not yet created or already removed, is ignored.
     */
    public void _loadAds(int viewTag, int scene, int id) {
        Cocos2dxAdsView adsView = relativeLayoutArray.get(viewTag);
        if (null != adsView) {
            UserApp.LogD("Feed Ads Game Cocos2dxAdsViewHelper", String.format("游戏广告位下标=%d, 开始加载%d号广告位", viewTag, id));
            adsView.loadAds(scene, id);
        }
    }

    public static void removeAdsWidget(int viewTag) {
        UserApp.LogD("Feed Ads Game Cocos2dxAdsViewHelper", String.format("游戏广告位下标=%d, 将要移除广告View", viewTag));
        Message message = new Message();
        message.what = AdsTaskRemove;
        message.arg1 = viewTag;
        mAdsHandler.sendMessage(message);
    }

    public void _removeAdsWidget(int viewTag) {
        Cocos2dxAdsView adsView = relativeLayoutArray.get(viewTag);
        if (null != adsView) {
            UserApp.LogD("Feed Ads Game Cocos2dxAdsViewHelper", String.format("游戏广告位下标=%d, 开始移除广告View", viewTag));
            // The view is hidden first, then dropped from the array so later messages for this tag
            // find nothing. Its ad data is released before it is detached from the layout.
            adsView.setVisibility(View.GONE);
            relativeLayoutArray.remove(viewTag);
            adsView.removeAdsData();
            mLayout.removeView(adsView);
            UserApp.LogD("");
        } else {
            UserApp.LogD("Feed Ads Game Cocos2dxAdsViewHelper", String.format("移除%d广告时未找到对象", viewTag));
        }
    }

    //设置广告显示或隐藏
    public static void setAdsVisible(int viewTag, boolean visible) {
        Message message = new Message();
        message.what = AdsTaskSetVisible;
        message.arg1 = viewTag;
        // The boolean is carried in arg2 as 1 or 0 and decoded back in handleMessage.
        if (visible) {
            message.arg2 = 1;
        } else {
            message.arg2 = 0;
        }
        mAdsHandler.sendMessage(message);
    }

    public void _setVisible(int viewTag, boolean visible) {
        Cocos2dxAdsView adsView = relativeLayoutArray.get(viewTag);
        if (null != adsView) {
            UserApp.LogD("Feed Ads Game Cocos2dxAdsViewHelper", String.format("游戏广告位下标=%d, 设置广告是否可见%b", viewTag, visible));
            adsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // 设置游戏广告控件位置和大小
    public static void setAdsWidgetRect(int viewTag, int x, int y, int width,
                                        int height) {
        Message message = new Message();
        message.what = AdsTaskSetRect;
        message.arg1 = viewTag;
        // Rect serves only as a carrier: its right and bottom fields hold width and height, not
        // edge coordinates. For example, (t,10,20,300,250) becomes Rect(10,20,300,250) and reaches
        // _setAdsWidgetRect as x=10, y=20, w=300, h=250.
        message.obj = new Rect(x, y, width, height);
        mAdsHandler.sendMessage(message);
    }

    public void _setAdsWidgetRect(int viewTag, int x, int y, int width, int height) {
        Cocos2dxAdsView adsView = relativeLayoutArray.get(viewTag);
        if (null != adsView) {
            adsView.setAdsViewRect(x, y, width, height);
        }
    }

    static class AdsHandler extends Handler {
        /**
         * A weak reference, so a posted message does not keep the helper alive.
         */
        WeakReference<Cocos2dxAdsViewHelper> mReference;

        AdsHandler(Cocos2dxAdsViewHelper impl) {
            mReference = new WeakReference<Cocos2dxAdsViewHelper>(impl);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case reads the helper from the weak reference and calls its underscore-prefixed
            // counterpart. Unknown message codes fall through and do nothing.
            switch (msg.what) {
                case AdsTaskCreate:
                    Cocos2dxAdsViewHelper impl = mReference.get();
                    impl._createAdsWidget(msg.arg1);
                    break;
                case AdsTaskRemove:
                    Cocos2dxAdsViewHelper remove = mReference.get();
                    remove._removeAdsWidget(msg.arg1);
                    break;
                case AdsTaskLoadAds:
                    Cocos2dxAdsViewHelper load = mReference.get();
                    // Converts the boxed id back to int, using 0 if obj cannot be read as an int.
                    load._loadAds(msg.arg1, msg.arg2, TypeUtil.ObjectToIntDef(msg.obj, 0));
                    break;
                case AdsTaskSetRect:
                    Cocos2dxAdsViewHelper rect = mReference.get();
                    Rect cRect = (Rect) msg.obj;
                    rect._setAdsWidgetRect(msg.arg1, cRect.left, cRect.top,
                            cRect.right, cRect.bottom);
                    break;
                case AdsTaskSetVisible:
                    Cocos2dxAdsViewHelper visible = mReference.get();
                    if (msg.arg2 == 1) {
                        visible._setVisible(msg.arg1, true);
                    } else {
                        visible._setVisible(msg.arg1, false);
                    }
                    break;
            }
        }
    }

    //加载广告之后的加载回调
    public static native void nativeExecuteLoadAdsCallback(int viewTag, boolean loadSuc);
}
