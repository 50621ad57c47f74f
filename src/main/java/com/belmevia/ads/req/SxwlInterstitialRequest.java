/*
 * Interstitial ad request holding its own copies of slot id, user id and custom options, all set
 * by the constructor.
 */
package com.belmevia.ads.req;

import java.util.Map;

public class SxwlInterstitialRequest extends SxwlRequest {
    public String interstitialPid;//广告位id
    public String interstitialUserId;//用户id
    public Map<String, Object> interstitialOptions;//自定义参数

    public SxwlInterstitialRequest(String pid, String userId, Map<String, Object> options) {
        // The base class gets the same three values, so both copies match until a public field is
        // reassigned.
        super(pid, userId, options);
        this.interstitialPid = pid;
        this.interstitialUserId = userId;
        this.interstitialOptions = options;
    }

    @Override
    public Map<String, Object> getOptions() {
        return interstitialOptions;
    }

    @Override
    public String getPid() {
        return interstitialPid;
    }

    @Override
    public String getUserId() {
        return interstitialUserId;
    }
}
