/*
 * Container view for one feed ad slot that the game places inside a FrameLayout. loadAds records
 * the scene and id and hands the view to FeedAdsGameHelper. Only if that succeeds does it install
 * a click listener that reports clicks with the same scene and id. removeAdsData passes the same
 * pair back for cleanup.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class Cocos2dxAdsView extends RelativeLayout {
    private int viewTag = 0;
    private Context ctx = null;
    /**
     * Both stay -1 until loadAds runs, so removeAdsData on an unloaded view passes -1 for scene
     * and id.
     */
    private int scene = -1;
    private int id = -1;

    @SuppressLint("SetJavaScriptEnabled")
    public Cocos2dxAdsView(Context context, int tag) {
        super(context);
        ctx = context;
        viewTag = tag;
    }

    public Cocos2dxAdsView(Context context) {
        this(context, 0);
        ctx = context;
    }

    public void loadAds(int scene, int id) {
        this.id = id;
        this.scene = scene;
        // If registration throws, the method returns before setOnClick, so the view never reports
        // clicks.
        try {
            FeedAdsGameHelper.addAdsViewStatic(scene, id, Cocos2dxAdsView.this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        setOnClick();
    }

    private void setOnClick() {
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedAdsGameHelper.clickFeedAdsStatic(scene, id, Cocos2dxAdsView.this);
            }
        });
    }

    public void setAdsViewRect(int x, int y, int width, int height) {
        // FrameLayout params are used because the parent is a FrameLayout. The WRAP_CONTENT values
        // are then replaced by the exact width and height, and the position comes from top-left
        // margins.
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = x;
        lParams.topMargin = y;
        lParams.width = width;
        lParams.height = height;
        lParams.gravity = Gravity.TOP | Gravity.LEFT;
        setLayoutParams(lParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed. Every other key returns false without consulting the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return false;
    }

    public void removeAdsData() {
        FeedAdsGameHelper.removeAdsStatic(scene, id, Cocos2dxAdsView.this);
    }
}
