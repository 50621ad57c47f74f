/*
 * Passes AdSlot's hooks to a WMRewardAd by forwarding readiness, valid cache lookup and
 * destruction. AdSlot keeps the failed and destroyed flags that can veto readiness.
 */
package com.belmevia.ads;

import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

/** Reward slot of SxwlReward. */
public class RewardAdSlot extends AdSlot<WMRewardAd> {
    public RewardAdSlot(WMRewardAd ad, Type type, String placementId) {
        super(ad, type, placementId);
    }

    @Override
    boolean adReady() {
        return getAd().isReady();
    }

    @Override
    List<AdInfo> validCaches() {
        return getAd().checkValidAdCaches();
    }

    @Override
    void destroyAd() {
        getAd().destroy();
    }
}
