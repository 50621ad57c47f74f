// Stand-in for the ad SDK's base of custom network adapters (WMCustomAdapterProxy); no registry serves that SDK.
// Keeps the adapter's init status readable.
package com.velrilio.sdk.custom;

import android.content.Context;

import com.velrilio.sdk.base.WMLogUtil;

import java.util.Map;

public abstract class WMCustomAdapterProxy {
    private String initStatus = "none";

    public abstract int getAdapterSdkVersion();

    public abstract String getNetworkSdkVersion();

    public abstract int baseOnToBidCustomAdapterVersion();

    public abstract void initializeADN(Context context, Map<String, Object> extras);

    public abstract void notifyPrivacyStatusChange();

    public abstract Map<String, String> getBiddingToken(Context context, Map<String, Object> requestInfo, Map<String, Object> extras);

    public String getInitStatus() {
        return initStatus;
    }

    protected void callInitBefore(Object info) {
        setStatus("initializing");
    }

    protected void callInitSuccess() {
        setStatus("success");
    }

    protected void callInitFail(int code, String message) {
        setStatus("failed " + code + ": " + message);
    }

    private void setStatus(String status) {
        initStatus = status;
        WMLogUtil.i(getClass().getSimpleName() + " init " + status);
    }
}
