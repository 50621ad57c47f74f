package com.belmevia.ads.listener;

import com.belmevia.ads.bean.SxwlError;

/** Load result of SxwlNativeAd; the ads are then read with getNativeListData(). */
public interface SxwlNativeAdLoadListener {
    void onFeedLoad(String pid);

    void onError(SxwlError error, String pid);
}
