// Stand-in for the Mercury ad network SDK's privacy hooks (MercuryPrivacyController); no registry serves that SDK.
// The device-id defaults give no id.
package com.mercury.sdk.core.config;

public abstract class MercuryPrivacyController {
    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public String getDevOaid() {
        return null;
    }

    public String getDevAndroidID() {
        return null;
    }

    public String getDevGaid() {
        return null;
    }
}
