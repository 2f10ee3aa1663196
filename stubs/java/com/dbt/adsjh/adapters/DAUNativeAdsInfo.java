package com.dbt.adsjh.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;

/**
 * Stand-in for one feed ad of the ad SDK (the maker's ad SDK is not part of this project): its
 * content; a click opens the ad's page ("link"), as a network's ad does.
 */
public class DAUNativeAdsInfo {
    private final HashMap<String, Object> content;

    public DAUNativeAdsInfo(HashMap<String, Object> content) {
        this.content = content;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }

    public void attachAdView(View view) {
    }

    public void onClickAd(View view) {
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) content.get("link")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void onRemoveAd(View view) {
    }
}
