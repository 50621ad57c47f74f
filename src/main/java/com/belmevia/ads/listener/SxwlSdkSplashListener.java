package com.belmevia.ads.listener;

import com.belmevia.ads.bean.SxwlError;

/** Events of SxwlSplash; ids are placement ids. */
public interface SxwlSdkSplashListener {
    void onLoadSuccess(String pid);

    void onLoadError(SxwlError error, String pid);

    void onShow();

    void onShowError(SxwlError error, String pid);

    void onClicked();

    void onClosed();
}
