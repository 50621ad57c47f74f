// Stand-in for the ad SDK's reward video (WMRewardAd); no registry serves that SDK.
// Shows nothing on screen: show plays start, reward, end and close through the listener.
package com.velrilio.sdk.reward;

import android.app.Activity;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdBase;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.UUID;

public class WMRewardAd extends WMAdBase<WMRewardAdRequest> {
    private WMRewardAdListener listener;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        super(request);
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load();
    }

    @Override
    protected void loaded(WindMillError error) {
        if (error == null) listener.onVideoAdLoadSuccess(pid());
        else listener.onVideoAdLoadError(error, pid());
    }

    public void show(Activity activity, HashMap<String, String> options) {
        AdInfo info = take();
        // The reward carries the request's options as its custom data, as the app's reward check reads them.
        WMRewardInfo reward = new WMRewardInfo(true, UUID.randomUUID().toString(), request.getOptions());
        post(() -> {
            if (info == null) {
                listener.onVideoAdPlayError(notReady(), pid());
                return;
            }
            listener.onVideoAdPlayStart(info);
            listener.onVideoRewarded(info, reward);
            listener.onVideoAdPlayEnd(info);
            listener.onVideoAdClosed(info);
        });
    }
}
