package com.dbt.adsjh.listenser;

/**
 * Stand-in for the ad SDK's banner listener (the maker's ad SDK is not part of this project).
 */
public interface DAUBannerListener {
    void onShowAd();

    void onReceiveAdSuccess();

    void onReceiveAdFailed(String msg);

    void onCloseAd();

    void onClickAd();
}
