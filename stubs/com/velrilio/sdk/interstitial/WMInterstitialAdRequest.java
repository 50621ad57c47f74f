// Stand-in for the ad SDK's interstitial request (WMInterstitialAdRequest); no registry serves that SDK.
package com.velrilio.sdk.interstitial;

import com.velrilio.sdk.base.WMAdRequest;

import java.util.Map;

public class WMInterstitialAdRequest extends WMAdRequest {
    public WMInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
