package com.weltaria.host;

import com.weltaria.game.feed.Cocos2dxAdsViewHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of the feed-ad widgets (see NativeGame).
 */
@Implements(Cocos2dxAdsViewHelper.class)
public class ShadowCocos2dxAdsViewHelper {

    @Implementation
    protected static void nativeExecuteLoadAdsCallback(int viewTag, boolean loadSuc) {
        NativeGame.record("nativeExecuteLoadAdsCallback", viewTag, loadSuc);
    }
}
