// Stand-in for the ad SDK's entry point (WindMillAd); no registry serves that SDK, so this keeps what start-up gives it.
package com.velrilio.sdk;

import android.content.Context;

import com.velrilio.sdk.base.WMLogUtil;

public class WindMillAd {
    private static final WindMillAd INSTANCE = new WindMillAd();
    private final WMAdConfig adConfig = new WMAdConfig();
    private volatile String appId;

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public boolean startWithAppId(Context context, String appId) {
        this.appId = appId;
        WMLogUtil.i("startWithAppId " + appId);
        return true;
    }

    public boolean isInit() {
        return appId != null;
    }

    public String getAppId() {
        return appId;
    }

    public WMAdConfig getAdConfig() {
        return adConfig;
    }
}
