package com.dbt.adsjh.listenser;

import com.dbt.adsjh.adapters.DAUNativeAdsInfo;

import java.util.List;

/**
 * Stand-in for the ad SDK's feed-ad listener (the maker's ad SDK is not part of this project).
 */
public interface DAUNativeListener {
    void onReceiveNativeAdSuccess(List<DAUNativeAdsInfo> list);

    void onReceiveNativeAdFailed(String msg);
}
