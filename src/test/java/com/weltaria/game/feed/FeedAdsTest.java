/*
 * Checks the feed-ad path end to end: the static helpers ask for feed ads, then a widget is placed
 * over the game's content view, filled, moved, hidden, clicked and removed. The ad SDK numbers its
 * feed ads from 1, so the first ad shown links to AD_PAGES followed by 1.
 */
package com.weltaria.game.feed;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dbt.adsjh.sdk.DAUAdzManager;
import com.weltaria.AppRun;
import com.weltaria.Game;
import com.weltaria.Idle;
import com.weltaria.host.StandInServer;
import com.weltaria.number.AppActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedAdsTest extends AppRun {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedAdsLoadIntoWidgetsOverTheGame() throws Exception {
        StandInServer.get();
        AppActivity game = Game.start();
        // Before any init call, no slot has data to load.
        assertFalse(FeedAdsGameHelper.canLoadAdsDataStatic(0, 11));
        FeedAdsGameHelper.initFeedAdsStatic(2, 2);
        FeedAdsGameHelper.initGameOverBigAdsStatic();
        // The ads answer later on the main looper, so this waits up to 10000 until slots 0, 1 and
        // 2 all have data.
        assertTrue(Idle.until(() -> FeedAdsGameHelper.canLoadAdsDataStatic(0, 12)
                && FeedAdsGameHelper.canLoadAdsDataStatic(1, 16) && FeedAdsGameHelper.canLoadAdsDataStatic(2, 99), 10000));

        int tag = Cocos2dxAdsViewHelper.createAdsWidget();
        idle();
        FrameLayout content = game.findViewById(android.R.id.content);
        // The new widget is the content view's last child once the looper has run.
        Cocos2dxAdsView widget = (Cocos2dxAdsView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(Cocos2dxAdsViewHelper.loadAds(tag, 0, 11));
        Cocos2dxAdsViewHelper.setAdsWidgetRect(tag, 10, 20, 200, 100);
        Cocos2dxAdsViewHelper.setAdsVisible(tag, false);
        idle();
        assertEquals(1, widget.getChildCount());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) widget.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(200, lp.width);
        assertEquals(View.GONE, widget.getVisibility());
        // Loading into the widget used slot 0's ad, so that slot has none left.
        assertFalse(FeedAdsGameHelper.canLoadAdsDataStatic(0, 11));

        Cocos2dxAdsViewHelper.setAdsVisible(tag, true);
        idle();
        widget.performClick();
        assertEquals(DAUAdzManager.AD_PAGES + "1", shadowOf(game).getNextStartedActivity().getDataString());

        Cocos2dxAdsViewHelper.removeAdsWidget(tag);
        idle();
        assertFalse(widget.getParent() != null);
    }
}
