package com.weltaria.game;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.UserApp;

/**
 * Application base of the library's games: sets the ad SDK up with the app.
 */
public class GameApp extends UserApp {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so UserApp's own set-up is done first.
        AdsManagerTemplate.getInstance().initAds(this);
    }
}
