// Stand-in for the part the ad SDK's request classes share; no registry serves that SDK.
package com.velrilio.sdk.base;

import java.util.Map;

public class WMAdRequest {
    private final String placementId;
    private Map<String, Object> options;

    public WMAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
