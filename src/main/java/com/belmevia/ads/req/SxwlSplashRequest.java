/*
 * Splash ad request with its own copies of slot id, user id and options, plus splash settings:
 * whether the ad must be dismissed by hand, a title and a description.
 */
package com.belmevia.ads.req;

import java.util.Map;

public class SxwlSplashRequest extends SxwlRequest {
    public String splashPid;//广告位id
    public String splashUserId;//用户id
    public Map<String, Object> splashOptions;//自定义参数
    /**
     * False by default, so unless set the splash hides on its own.
     */
    public boolean disableAutoHideAd; //是否需要手动调用跳过开屏广告
    /**
     * Title and description stay null until their setters are called, since the constructor does
     * not take them.
     */
    public String appTitle; //开屏标题
    public String appDesc; //开屏描述

    public boolean isDisableAutoHideAd() {
        return disableAutoHideAd;
    }

    public void setDisableAutoHideAd(boolean disableAutoHideAd) {
        this.disableAutoHideAd = disableAutoHideAd;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public SxwlSplashRequest(String pid, String userId, Map<String, Object> options) {
        super(pid, userId, options);
        this.splashPid = pid;
        this.splashUserId = userId;
        this.splashOptions = options;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppTitle() {
        return appTitle;
    }

    @Override
    public Map<String, Object> getOptions() {
        return splashOptions;
    }

    @Override
    public String getPid() {
        return splashPid;
    }

    @Override
    public String getUserId() {
        return splashUserId;
    }
}
