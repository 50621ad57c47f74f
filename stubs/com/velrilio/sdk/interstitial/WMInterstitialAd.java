// Stand-in for the ad SDK's interstitial ad (WMInterstitialAd); no registry serves that SDK.
// Shows nothing on screen: show plays start, end and close through the listener.
package com.velrilio.sdk.interstitial;

import android.app.Activity;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdBase;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;

public class WMInterstitialAd extends WMAdBase<WMInterstitialAdRequest> {
    private WMInterstitialAdListener listener;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        super(request);
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load();
    }

    @Override
    protected void loaded(WindMillError error) {
        if (error == null) listener.onInterstitialAdLoadSuccess(pid());
        else listener.onInterstitialAdLoadError(error, pid());
    }

    public void show(Activity activity, HashMap<String, String> options) {
        AdInfo info = take();
        // All three callbacks run in one main-looper task, so the close follows the start at once
        // with no user action, unlike a real interstitial, which stays up until the user dismisses
        // it.
        post(() -> {
            if (info == null) {
                listener.onInterstitialAdPlayError(notReady(), pid());
                return;
            }
            listener.onInterstitialAdPlayStart(info);
            listener.onInterstitialAdPlayEnd(info);
            listener.onInterstitialAdClosed(info);
        });
    }
}
