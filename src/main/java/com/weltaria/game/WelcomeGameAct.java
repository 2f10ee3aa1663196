/*
 * Launch activity built on WelcomeAct. It lets the window extend into short-edge display cutouts,
 * and it closes itself when it is not the root of its task. It sets up ads and records the launch
 * intent once controls are initialized. Finishing it also tears down the splash ad.
 */
package com.weltaria.game;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.act.WelcomeAct;

public class WelcomeGameAct extends WelcomeAct {
    public void onCreate(Bundle savedInstanceState, boolean finishIfNeed) {
        super.onCreate(savedInstanceState);
        BaseActivityHelper.setDisplayCutoutMode(this, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        // An instance opened on top of an existing task finishes right away. Passing false from
        // another caller skips this check.
        if (finishIfNeed && !isTaskRoot()) {
            finish();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.onCreate(savedInstanceState, true);
    }

    @Override
    protected void initControls() {
        super.initControls();
        AdsManagerTemplate.getInstance().initAds(this);
        GameActHelper.setGlobeIntent(getIntent());
    }

    public void initAppTask() {
        AdsManagerTemplate.getInstance().willInitSplash(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving the welcome screen before it
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finish() {
        // Runs on every finish, including the early one in onCreate, so the splash ad is released
        // in both paths.
        AdsManagerTemplate.getInstance().onDestroySplash(this);
        super.finish();
    }
}
