package com.weltaria.ad;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * A separate rewarded-video SDK part: com.weltaria.ad.VideoManager when the app has one, else
 * none (getInstance answers null and the ad manager's own video is used).
 */
public class VideoManagerTemplate {

    /**
     * Null when VideoManager is missing or its getInstance fails, so callers must check for null.
     * Nothing is cached: each call looks the class up again.
     */
    public static VideoManagerTemplate getInstance() {
        try {
            Class<?> videoClass = Class.forName("com.weltaria.ad.VideoManager");
            Method method = videoClass.getMethod("getInstance");
            return (VideoManagerTemplate) method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public void initVideo(Context ctx) {
    }

    public void showVideo(Context ctx, int flag) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }
}
