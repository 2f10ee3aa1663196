package com.dbt.adsjh.adapters;

import android.view.View;

import java.util.HashMap;

/**
 * Stand-in for one feed ad of the ad SDK (the maker's ad SDK is not part of this project): its
 * content, and how often it was shown, clicked and removed.
 */
public class DAUNativeAdsInfo {
    private final HashMap<String, Object> content;
    private int shows, clicks;
    private boolean removed;

    public DAUNativeAdsInfo(HashMap<String, Object> content) {
        this.content = content;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }

    public void attachAdView(View view) {
        shows++;
    }

    public void onClickAd(View view) {
        clicks++;
    }

    public void onRemoveAd(View view) {
        removed = true;
    }

    public int getShows() {
        return shows;
    }

    public int getClicks() {
        return clicks;
    }

    public boolean isRemoved() {
        return removed;
    }
}
