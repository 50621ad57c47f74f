// Stand-in for the ad SDK's reward-video request (WMRewardAdRequest); no registry serves that SDK.
package com.velrilio.sdk.reward;

import com.velrilio.sdk.base.WMAdRequest;

import java.util.Map;

public class WMRewardAdRequest extends WMAdRequest {
    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
