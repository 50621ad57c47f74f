package com.belmevia.ads;

import com.velrilio.sdk.reward.WMRewardAd;

/** A preloaded reward ad with the business transaction id put in its options (SxwlPrevLoad). */
public class SxwlAdReward {
    private String uuid;
    private WMRewardAd rewardVideoAd;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setRewardVideoAd(WMRewardAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }
}
