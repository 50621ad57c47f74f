// Stand-in for the ad SDK's global config (WMAdConfig); no registry serves that SDK.
package com.velrilio.sdk;

public class WMAdConfig {
    private WMCustomController customController;

    public WMCustomController getCustomController() {
        return customController;
    }

    // The only way an app hands its device-id provider to the adapters that read it.
    public void setCustomController(WMCustomController customController) {
        this.customController = customController;
    }
}
