// Stand-in for the ad SDK's splash request (WMSplashAdRequest); no registry serves that SDK.
package com.velrilio.sdk.splash;

import com.velrilio.sdk.base.WMAdRequest;

import java.util.Map;

public class WMSplashAdRequest extends WMAdRequest {
    boolean disableAutoHideAd;
    String appTitle;
    String appDesc;

    public WMSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }

    public void setDisableAutoHideAd(boolean disableAutoHideAd) {
        this.disableAutoHideAd = disableAutoHideAd;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }
}
