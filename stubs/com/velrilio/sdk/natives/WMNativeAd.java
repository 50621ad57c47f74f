// Stand-in for the ad SDK's native ad (WMNativeAd); no registry serves that SDK.
// A fill gives adCount items whose text names the placement and its eCPM.
package com.velrilio.sdk.natives;

import android.content.Context;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdBase;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd extends WMAdBase<WMNativeAdRequest> {
    private final List<WMNativeAdData> dataList = new ArrayList<>();
    private NativeAdLoadListener listener;

    public interface NativeAdLoadListener {
        void onError(WindMillError error, String placementId);

        void onFeedAdLoad(String placementId);
    }

    public WMNativeAd(Context context, WMNativeAdRequest request) {
        super(request);
    }

    public void loadAd(NativeAdLoadListener listener) {
        this.listener = listener;
        load();
    }

    @Override
    protected void loaded(WindMillError error) {
        if (error != null) {
            listener.onError(error, pid());
            return;
        }
        dataList.clear();
        for (int i = 0; i < request.adCount; i++) {
            dataList.add(new WMNativeAdData("Ad " + pid(), "eCPM " + adInfo.getEcpm() + " fen"));
        }
        listener.onFeedAdLoad(pid());
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return dataList;
    }
}
