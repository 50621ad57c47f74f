// Stand-in for the ad SDK's entry point (WindMillAd); no registry serves that SDK, so this logs what start-up gives it.
package com.velrilio.sdk;

import android.content.Context;

import com.velrilio.sdk.base.WMLogUtil;

public class WindMillAd {
    private static final WindMillAd INSTANCE = new WindMillAd();
    private final WMAdConfig adConfig = new WMAdConfig();

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public boolean startWithAppId(Context context, String appId) {
        WMLogUtil.i("startWithAppId " + appId);
        return true;
    }

    public WMAdConfig getAdConfig() {
        return adConfig;
    }
}
