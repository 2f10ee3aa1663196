/*
 * Static entry points for the Cocos2d-x side of the game that forward each call to the
 * FeedAdsGameUtils singleton, passing Cocos2dxActivity.getContext() where a context is needed.
 * Scenes 0, 1 and 2 select the start, end and big end-scene pools, and @Keep stops code shrinking
 * from removing or renaming these methods.
 */
package com.weltaria.game.feed;

import android.support.annotation.Keep;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class FeedAdsGameHelper {

    /**
     * The counts are per-batch maximums for the start and end scenes; 0 requests nothing for that
     * scene.
     */
    public static void initFeedAdsStatic(int startSceneMaxShow, int endSceneMaxShow){
        FeedAdsGameUtils.getInstance().initFeedAds(Cocos2dxActivity.getContext(),startSceneMaxShow,endSceneMaxShow);
    }

    public static boolean canLoadAdsDataStatic(int scene, int id){
        return FeedAdsGameUtils.getInstance().canLoadAdsData(Cocos2dxActivity.getContext(),scene,id);
    }

    public static void clickFeedAdsStatic(int scene, int id, ViewGroup viewGroup){
        FeedAdsGameUtils.getInstance().clickAds(scene,id,viewGroup);
    }

    public static void initGameOverBigAdsStatic(){
        FeedAdsGameUtils.getInstance().initGameOverBigAds(Cocos2dxActivity.getContext());

    }

    public static void removeAdsStatic(int scene, int id, ViewGroup viewGroup){
        FeedAdsGameUtils.getInstance().removeAds(scene,id,viewGroup);
    }

    public static void addAdsViewStatic(int scene, int id, ViewGroup viewGroup){
        FeedAdsGameUtils.getInstance().addAdsView(Cocos2dxActivity.getContext(),scene,id,viewGroup);

    }
}
