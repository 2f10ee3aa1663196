/*
 * One feed ad as the game tracks it: the manager and index used to report on it, the game id and
 * slot type it serves, and its views and URLs. Its status moves from UNKNOW to SHOW, CLICK or
 * CLOSE through the track methods.
 */
package com.weltaria.game.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;

public class FeedAdsGameInfo {
    public int index = 0; //当前数据在广告管理器内部的索引，用于回调操作。因为管理器是一次性存入N条广告，所以每条广告都必须有一个唯一的标识。这个广告存取列表内部索引就是唯一的标识
    public AdsManagerTemplate manager = null; //广告管理器
    public int gameAdsId = 0; //游戏内的广告ID，唯一ID，一个管理器多个广告
    public GameAdsBtnType gameAdsBtnType = GameAdsBtnType.UNKNOW;
    public String flag;
    public View adsData = null; //广告展示对象，如果这个对象上层有包一层view，则root View是包装后的view；如果没有，则是包装前的View
    public String filePath = ""; //数据存路为文件夹的路径，也就是如果是video或者多图，都会使用到。
    public String title = ""; //标题
    public String sub_title = ""; //子标题
    public String icon_url = "";
    public String img_url = "";
    public FrameLayout media_view;
    public ImageView icon_view;
    public TextView title_view;
    public TextView subtitle_view;
    public TextView text_view;
    public ImageView active_view;
    public ImageView img_view;
    /**
     * Checked by FeedAdsGame.canLoadAds: a GONE parent makes a DATA_VIEW_ADMOB entry unavailable.
     */
    public ViewGroup parent_view;

    public FeedAdsType type = FeedAdsType.DATA; //数据类型
    public String company = "GDT";
    /**
     * UNKNOW marks an entry that is still available to show.
     */
    public GameAdsStatus status = GameAdsStatus.UNKNOW;

    @Override
    public String toString() {
        String title = this.title;
        if ((this.title == null || this.title.length() == 0) && title_view != null) {
            title = title_view.getText().toString();
        }

        return String.format("%d号广告, index = %d, status = %s, 公司:%s, title= %s", gameAdsId, index, status.toString(), company, title);
    }

    /**
     * Overloads rather than overrides Object.equals, so collections do not use it. Two entries
     * match only if this one is plain DATA with a known slot type; big end-scene ads then compare
     * img_url and the other slot types compare icon_url.
     */
    public boolean equals(FeedAdsGameInfo obj) {
        if (obj == null) {
            return false;
        }
        if (type.equals(FeedAdsType.DATA) == false) {
            return false;
        }
        if (gameAdsBtnType.equals(GameAdsBtnType.UNKNOW) == true) {
            return false;
        }

        if (gameAdsBtnType.equals(GameAdsBtnType.OVER_SCENE_BIG) == true) {
            return img_url.equals(obj.img_url);
        } else {
            return icon_url.equals(obj.icon_url);
        }
    }

    /**
     * The status changes only when a manager is set; without one the entry stays UNKNOW and
     * remains selectable.
     */
    public void trackShow(View view) {
        if (manager != null) {
            status = GameAdsStatus.SHOW;
            manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_SHOW, index, view);
            UserApp.LogD(FeedAdsGameUtils.TAG, "上报展示:" + toString());
        }
    }

    public void trackClick(View view) {
        if (manager != null) {
            status = GameAdsStatus.CLICK;
            manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK, index, view);
            UserApp.LogD(FeedAdsGameUtils.TAG, "上报点击:" + toString());
        }
    }

    public void trackClose(View view){
        if (manager != null) {
            status = GameAdsStatus.CLOSE;
            manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLOSE, index, view);
            UserApp.LogD(FeedAdsGameUtils.TAG, "上报关闭:" + toString());
        }
    }

    public enum GameAdsStatus {
        UNKNOW,
        SHOW,
        CLICK,
        CLOSE
    }
}
