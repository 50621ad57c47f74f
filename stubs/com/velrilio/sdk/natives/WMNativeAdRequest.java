// Stand-in for the ad SDK's native-ad request (WMNativeAdRequest); no registry serves that SDK.
package com.velrilio.sdk.natives;

import com.velrilio.sdk.base.WMAdRequest;

import java.util.Map;

public class WMNativeAdRequest extends WMAdRequest {
    final int adCount;

    public WMNativeAdRequest(String placementId, String userId, int adCount, Map<String, Object> options) {
        super(placementId, userId, options);
        this.adCount = adCount;
    }
}
