package com.dbt.adsjh.listenser;

/**
 * Stand-in for the ad SDK's rewarded-video listener (the maker's ad SDK is not part of this
 * project).
 */
public interface DAUVideoListener {
    void onVideoStarted();

    void onVideoRewarded(String msg);

    void onVideoCompleted();

    void onVideoAdLoaded();

    void onVideoAdFailedToLoad(String msg);

    void onVideoAdClosed();
}
