package com.weltaria.ad;

/**
 * The game's settings, read by name through ContantReader; a setting that is not here takes the
 * default of the code that reads it.
 */
public class AdsConstant {
    // the ad types the game shows
    public static boolean ShowBannerAd = true;
    /**
     * These fields are public and not final, so a value set at run time is what a reader by name
     * sees.
     */
    public static boolean ShowInterstitialAd = true;
    public static boolean ShowSplashAd = true;
    public static boolean ShowVideoAd = true;
    public static int InterstititalIntervalTime = 30;

    // two-player games over Bluetooth
    public static boolean isBluetoothGames = true;

    // login choices: 1 QQ, 2 WeChat, 3 Facebook
    public static int showComLoginType = 123;

    // the app's key at the share service (ShareSDK)
    public static String SHARE_SDK_KEY = "weltaria-number";
    /**
     * The key and secret belong together; change them only as a pair.
     */
    public static String SHARE_SDK_SECRET = "weltaria-number";
}
