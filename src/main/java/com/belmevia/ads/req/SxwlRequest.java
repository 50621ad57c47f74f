/*
 * Base ad request carrying a slot id, user id and custom options map, each stored as given with no
 * checks, so any may be null.
 */
package com.belmevia.ads.req;

import java.util.Map;

/**
 * 请求类
 */
public class SxwlRequest {
    public String pid;//广告位id
    public String userId;//用户id
    public Map<String, Object> options;//自定义参数

    public SxwlRequest(String pid, String userId, Map<String, Object> options) {
        this.pid = pid;
        this.userId = userId;
        this.options = options;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public String getPid() {
        return pid;
    }

    public String getUserId() {
        return userId;
    }
}
