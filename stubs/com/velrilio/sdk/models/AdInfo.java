// Stand-in for the ad SDK's loaded-ad info (AdInfo); no registry serves that SDK.
package com.velrilio.sdk.models;

public class AdInfo {
    private final String ecpm;

    public AdInfo(String ecpm) {
        this.ecpm = ecpm;
    }

    // eCPM in fen, as the fill table gives it.
    public String getEcpm() {
        return ecpm;
    }
}
