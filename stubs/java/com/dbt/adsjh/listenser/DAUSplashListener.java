package com.dbt.adsjh.listenser;

/**
 * Stand-in for the ad SDK's splash listener (the maker's ad SDK is not part of this project).
 */
public interface DAUSplashListener {
    void onShowAd();

    void onReceiveAdSuccess();

    void onReceiveAdFailed(String msg);

    void onCloseAd();

    void onClickAd();
}
