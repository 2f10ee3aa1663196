/*
 * Lazily created singleton holding three FeedAdsGame pools, for the start scene, the end scene and
 * the big end-scene ad, selected by scene numbers 0, 1 and 2. init must run first to create the
 * pools; before that, every call finds them null and does nothing. initFeedAds and
 * initGameOverBigAds start the first requests, and the other methods route a scene's call to its
 * pool, ignoring any other scene number.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.view.ViewGroup;

import com.weltaria.common.UserApp;

public class FeedAdsGameUtils {
    public static final String TAG = "Feed to Game";
    private static FeedAdsGameUtils instance = null;
    private FeedAdsGame startFeedAds;
    private FeedAdsGame overFeedAds;
    private FeedAdsGame bigFeedAds;
    /**
     * Set by initFeedAds even when the pools are missing; canLoadAdsData reports false for scenes
     * 0 and 1 until it is set, while scene 2 does not wait for it.
     */
    private boolean initFeedAdsOver = false;

    public static FeedAdsGameUtils getInstance() {
        if (instance == null) {
            instance = new FeedAdsGameUtils();
        }
        return instance;
    }

    public void init(String startScene, String endScene, String gameEndBig) {
        startFeedAds = new FeedAdsGame(startScene);
        overFeedAds = new FeedAdsGame(endScene);
        bigFeedAds = new FeedAdsGame(gameEndBig);
    }

    /**
     * 初始化Feed流广告
     */
    public void initFeedAds(Context ctx, int startCount, int overCount) {
        UserApp.LogD(TAG, String.format("游戏初始化信息流广告，开始场景最大展示%d条,结束场景最大展示%d条", startCount, overCount));

        // Both pools must exist; otherwise neither request starts.
        if (startFeedAds != null && overFeedAds != null) {
            startFeedAds.gameRequestAds(ctx, GameAdsBtnType.START_SCENE_ICON, startCount);
            overFeedAds.gameRequestAds(ctx, GameAdsBtnType.OVER_SCENE_ICON, overCount);
        }

        initFeedAdsOver = true;

    }

    public void initGameOverBigAds(Context ctx) {
        UserApp.LogD(TAG, "游戏初始化游戏大图");
        if (bigFeedAds != null) {
            // The big image slot asks for one ad per batch.
            bigFeedAds.gameRequestAds(ctx, GameAdsBtnType.OVER_SCENE_BIG, 1);
        }
    }

    /**
     * 检查是否有可展示的广告数据
     *
     */
    public boolean canLoadAdsData(Context ctx, int scene, int id) {

        // Stays false for unknown scene numbers.
        boolean can = false;

        if (scene == 0) {
            if (startFeedAds != null && initFeedAdsOver == true) {
                can = startFeedAds.canLoadAds(id);
            }
        } else if (scene == 1) {
            if (overFeedAds != null && initFeedAdsOver == true) {
                can = overFeedAds.canLoadAds(id);
            }
        } else if (scene == 2) {
            if (bigFeedAds != null) {
                can = bigFeedAds.canLoadAds(id);
            }
        }

        UserApp.LogD(TAG, String.format("%d号广告能否展示:%b, scene=%d , initFeedAdsOver = %b", id, can, scene, initFeedAdsOver));
        return can;
    }

    /**
     * 点击广告
     *
     * @param scene
     * @param id
     * @param parentView
     */
    public void clickAds(int scene, int id, ViewGroup parentView) {
        if (scene == 0) {
            if (startFeedAds != null) {
                startFeedAds.clickAds(id, parentView);
            }
        } else if (scene == 1) {
            if (overFeedAds != null) {
                overFeedAds.clickAds(id, parentView);
            }
        } else if (scene == 2) {
            if (bigFeedAds != null) {
                bigFeedAds.clickAds(id, parentView);
            }
        }
    }

    public void addAdsView(Context context, int scene, int id, ViewGroup view) {
        if (scene == 0) {
            if (startFeedAds != null) {
                startFeedAds.loadAndShow(id, view);
            }
        } else if (scene == 1) {
            if (overFeedAds != null) {
                overFeedAds.loadAndShow(id, view);
            }
        } else if (scene == 2) {
            if (bigFeedAds != null) {
                bigFeedAds.loadAndShow(id, view);
            }
        }
    }

    public void removeAds(int scene, int id, ViewGroup parentView) {
        if (scene == 0) {
            if (startFeedAds != null) {
                startFeedAds.removeAds(id, parentView);
            }
        } else if (scene == 1) {
            if (overFeedAds != null) {
                overFeedAds.removeAds(id, parentView);
            }
        } else if (scene == 2) {
            if (bigFeedAds != null) {
                bigFeedAds.removeAds(id, parentView);
            }
        }
    }
}
