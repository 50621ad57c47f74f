package com.belmevia.ads.bean;

/** One strategy of the backend's config answer, keyed by its ad placement id. */
public class SxwlDto {
    private String adsId;

    public String getAdsId() {
        return adsId;
    }
}
