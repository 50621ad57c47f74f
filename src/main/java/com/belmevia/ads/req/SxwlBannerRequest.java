/*
 * Banner ad request holding its own copies of slot id, user id and custom options, all set by the
 * constructor.
 */
package com.belmevia.ads.req;

import java.util.Map;

public class SxwlBannerRequest extends SxwlRequest {
    public String bannerPid;//广告位id
    public String bannerUserId;//用户id
    public Map<String, Object> bannerOptions;//自定义参数

    public SxwlBannerRequest(String pid, String userId, Map<String, Object> options) {
        super(pid, userId, options);
        this.bannerPid = pid;
        this.bannerUserId = userId;
        this.bannerOptions = options;
    }

    /**
     * Each getter reads the banner copy, so writing the inherited fields later changes nothing
     * these getters return.
     */
    @Override
    public Map<String, Object> getOptions() {
        return bannerOptions;
    }

    @Override
    public String getPid() {
        return bannerPid;
    }

    @Override
    public String getUserId() {
        return bannerUserId;
    }
}
