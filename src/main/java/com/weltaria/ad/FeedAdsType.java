/*
 * Feed ad delivery modes; the equals overload compares by ordinal.
 */
package com.weltaria.ad;

public enum FeedAdsType {

    DATA,        // 返回数据
    DATA_VIEW,   // 返回数据和造型
    DATA_VIEW_ADMOB,

    ;

    public boolean equals(FeedAdsType val) {
        return this.ordinal() == val.ordinal();
    }

}
