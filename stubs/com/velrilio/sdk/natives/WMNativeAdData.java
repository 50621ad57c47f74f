// Stand-in for one loaded native ad of the ad SDK (WMNativeAdData); no registry serves that SDK.
package com.velrilio.sdk.natives;

public class WMNativeAdData {
    private final String title;
    private final String desc;

    WMNativeAdData(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
