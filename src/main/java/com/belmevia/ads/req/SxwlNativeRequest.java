/*
 * Native feed ad request that adds to the base slot id, user id and options how many ads to
 * return.
 */
package com.belmevia.ads.req;

import java.util.Map;

/**
 * 原生feeds广告请求类
 */
public class SxwlNativeRequest extends SxwlRequest {
    public int adCount;//返回广告数量

    public SxwlNativeRequest(String pid, String userId, Map<String, Object> options) {
        super(pid, userId, options);
        // Without a count, one ad is requested.
        this.adCount = 1;
    }

    public SxwlNativeRequest(String pid, String userId, int count, Map<String, Object> options) {
        super(pid, userId, options);
        this.adCount = count;
    }

    public int getAdCount() {
        return adCount;
    }
}
