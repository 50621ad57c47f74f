package com.belmevia.ads.listener;

import com.belmevia.ads.bean.SxwlError;

/** Events of SxwlInterstitial and SxwlPrio; ids are placement ids. */
public interface SxwlSdkInterstitialListener {
    void onLoadSuccess(String pid);

    void onLoadError(SxwlError error, String pid);

    void onPlayStart();

    void onPlayEnd();

    void onPlayError(SxwlError error, String pid);

    void onClicked();

    void onClosed();
}
