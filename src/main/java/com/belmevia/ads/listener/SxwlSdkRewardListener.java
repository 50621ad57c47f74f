/*
 * Callbacks of a reward ad: load, play start, end and error, click and close. onGetRewarded pairs
 * a transaction id with its verification outcome.
 */
package com.belmevia.ads.listener;

import com.belmevia.ads.SxwlAdRewardVerify;
import com.belmevia.ads.bean.SxwlError;

/** Events of SxwlReward; ids are placement ids. */
public interface SxwlSdkRewardListener {
    void onLoadSuccess(String pid);

    void onLoadError(SxwlError error, String pid);

    void onPlayStart();

    void onPlayEnd();

    void onPlayError(SxwlError error, String pid);

    void onClicked();

    void onClosed();

    void onGetRewarded(String transId, SxwlAdRewardVerify verify);
}
