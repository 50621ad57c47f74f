/*
 * Wraps one WMNativeAdData behind a builder. The private constructor means instances come only
 * from Builder.build().
 */
package com.belmevia.ads.bean;

import com.velrilio.sdk.natives.WMNativeAdData;

/** One loaded native ad as SxwlNativeAd hands it out. */
public class SxwlNativeData {
    private final WMNativeAdData nativeAdData;

    private SxwlNativeData(WMNativeAdData nativeAdData) {
        this.nativeAdData = nativeAdData;
    }

    public WMNativeAdData getNativeAdData() {
        return nativeAdData;
    }

    public static class Builder {
        private WMNativeAdData nativeAdData;

        public Builder nativeAdData(WMNativeAdData nativeAdData) {
            this.nativeAdData = nativeAdData;
            return this;
        }

        /**
         * Passes whatever was set, so the result holds null when nativeAdData was never called.
         */
        public SxwlNativeData build() {
            return new SxwlNativeData(nativeAdData);
        }
    }
}
