/*
 * Passes AdSlot's three hooks straight to a WMInterstitialAd: readiness, the valid cached ad infos
 * that feed the eCPM maximum, and teardown. AdSlot adds its own failed and destroyed checks on
 * top.
 */
package com.belmevia.ads;

import com.velrilio.sdk.interstitial.WMInterstitialAd;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

/** Interstitial slot of SxwlInterstitial. */
public class InterstitialAdSlot extends AdSlot<WMInterstitialAd> {
    public InterstitialAdSlot(WMInterstitialAd ad, Type type, String placementId) {
        super(ad, type, placementId);
    }

    @Override
    boolean adReady() {
        return getAd().isReady();
    }

    @Override
    List<AdInfo> validCaches() {
        return getAd().checkValidAdCaches();
    }

    @Override
    void destroyAd() {
        getAd().destroy();
    }
}
