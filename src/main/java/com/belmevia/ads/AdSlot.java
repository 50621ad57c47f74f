package com.belmevia.ads;

import com.velrilio.sdk.models.AdInfo;

import java.util.List;

/** One ad of a parallel-loading wrapper (regular or high-value) with its last load result. */
abstract class AdSlot<A> {
    public enum Type { REGULAR, HIGH_VALUE }

    private final A ad;
    private final Type type;
    private final String placementId;
    private volatile int ecpmFen;
    private volatile boolean failed;
    private volatile boolean destroyed;

    AdSlot(A ad, Type type, String placementId) {
        this.ad = ad;
        this.type = type;
        this.placementId = placementId;
    }

    abstract boolean adReady();

    abstract List<AdInfo> validCaches();

    abstract void destroyAd();

    public A getAd() {
        return ad;
    }

    public Type getType() {
        return type;
    }

    public String getPlacementId() {
        return placementId;
    }

    // A failed load counts as not ready even if the ad object says otherwise.
    public boolean isReady() {
        return !destroyed && !failed && adReady();
    }

    /** Highest eCPM (fen) among the ad's valid caches, 0 when none. */
    public int fetchMaxEcpmFen() {
        int max = 0;
        for (AdInfo info : validCaches()) {
            max = Math.max(max, Integer.parseInt(info.getEcpm()));
        }
        return max;
    }

    public void setLoadSuccess(int ecpmFen) {
        this.ecpmFen = ecpmFen;
        failed = false;
    }

    public void setLoadFailed() {
        ecpmFen = 0;
        failed = true;
    }

    public int getEcpmFen() {
        return ecpmFen;
    }

    public void destroy() {
        destroyed = true;
        destroyAd();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
