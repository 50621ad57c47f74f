// Stand-in for the ad SDK's reward result (WMRewardInfo); no registry serves that SDK.
package com.velrilio.sdk.reward;

import java.util.Map;

public class WMRewardInfo {
    private final boolean reward;
    private final String transId;
    private final Map<String, Object> customData;

    WMRewardInfo(boolean reward, String transId, Map<String, Object> customData) {
        this.reward = reward;
        this.transId = transId;
        this.customData = customData;
    }

    public boolean isReward() {
        return reward;
    }

    public String getTrans_id() {
        return transId;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
