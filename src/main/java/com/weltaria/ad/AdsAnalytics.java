package com.weltaria.ad;

import android.content.Context;

import com.weltaria.common.UserApp;

/**
 * Ad events for the analytics service, which is not part of this project: they are logged.
 */
public class AdsAnalytics {

    /**
     * Each event only writes a debug line with its kind, the ad type and the game; ctx is never
     * used.
     */
    public static void EventAdsAnalyticsAll(Context ctx, AdsManagerTemplate.ADSTYPE type, String game) {
        UserApp.LogD("AdsAnalytics", "all " + type + " " + game);
    }

    public static void EventAdsAnalyticsSelect(Context ctx, AdsManagerTemplate.ADSTYPE type, String game) {
        UserApp.LogD("AdsAnalytics", "select " + type + " " + game);
    }

    public static void EventAdsAnalyticsShow(Context ctx, AdsManagerTemplate.ADSTYPE type, String game) {
        UserApp.LogD("AdsAnalytics", "show " + type + " " + game);
    }
}
