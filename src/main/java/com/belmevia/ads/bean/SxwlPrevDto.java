/*
 * Immutable holder of the preload inputs: three placement ids, the user id and the reward options.
 * All are fixed at construction and read back unchecked, with no defaults.
 */
package com.belmevia.ads.bean;

import java.util.Map;

/** What SxwlPrevLoad.startAdPreviously needs to preload: the ids, the user and the reward options. */
public class SxwlPrevDto {
    private final String rewardId;
    private final String interstitialId;
    private final String fullScreenId;
    private final String userId;
    private final Map<String, Object> rewardOptions;

    public SxwlPrevDto(String rewardId, String interstitialId, String fullScreenId, String userId,
                       Map<String, Object> rewardOptions) {
        this.rewardId = rewardId;
        this.interstitialId = interstitialId;
        this.fullScreenId = fullScreenId;
        this.userId = userId;
        // The map is stored as the given reference, so later changes the caller makes to it show
        // through getRewardOptions.
        this.rewardOptions = rewardOptions;
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getFullScreenId() {
        return fullScreenId;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getRewardOptions() {
        return rewardOptions;
    }
}
