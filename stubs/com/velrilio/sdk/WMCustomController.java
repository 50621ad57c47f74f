// Stand-in for the ad SDK's device-id provider (WMCustomController); no registry serves that SDK.
// Apps subclass it; the defaults give no id.
package com.velrilio.sdk;

public class WMCustomController {
    public String getDevOaid() {
        return null;
    }

    public String getAndroidId() {
        return null;
    }
}
