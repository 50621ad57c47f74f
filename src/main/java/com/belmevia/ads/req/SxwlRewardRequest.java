/*
 * Reward ad request holding its own copies of slot id, user id and custom options, all set by the
 * constructor.
 */
package com.belmevia.ads.req;

import java.util.Map;

public class SxwlRewardRequest extends SxwlRequest {
    public String rewardPid;//广告位id
    public String rewardUserId;//用户id
    public Map<String, Object> rewardOptions;//自定义参数

    public SxwlRewardRequest(String pid, String userId, Map<String, Object> options) {
        super(pid, userId, options);
        this.rewardPid = pid;
        this.rewardUserId = userId;
        this.rewardOptions = options;
    }

    /**
     * Each getter reads the reward copy, so writing the inherited fields later changes nothing
     * these getters return.
     */
    @Override
    public Map<String, Object> getOptions() {
        return rewardOptions;
    }

    @Override
    public String getPid() {
        return rewardPid;
    }

    @Override
    public String getUserId() {
        return rewardUserId;
    }
}
