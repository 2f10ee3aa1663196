/*
 * Application class for this package; onCreate only defers to the base game application.
 */
package com.weltaria.number;

public class GameApp extends com.weltaria.game.GameApp{
    /**
     * 初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
