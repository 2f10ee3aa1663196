package com.weltaria.api.utils;

import android.view.View;

/**
 * 此类主要描述：DBT回调接口
 */

@SuppressWarnings("all")
public abstract class DBTDelegate {
    // 广告被关闭
    public abstract void onClosedAd(View adcontainerView);
    
    //spread准备好后
    public abstract void onSpreadPrepareClosed();

    // 广告请求成功
    public abstract void onRecieveSuccess(View adcontainerView);

    // 广告请求失败
    public abstract void onRecieveFailed(View adcontainerView,String msg);

    // 广告被点击
    public abstract void onClicked(View adcontainerView);

    // 广告被显示
    public abstract void onDisplayed(View adcontainerView);

   

}
