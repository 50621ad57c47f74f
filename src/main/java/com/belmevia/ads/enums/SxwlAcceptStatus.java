/*
 * Three consent states for personalized ads, each with an int value from 0 to 2 that matches its
 * ordinal.
 */
package com.belmevia.ads.enums;

/**
 * @Description: 合规接受，是否个性广告
 */
public enum  SxwlAcceptStatus {
    SxwlUnknown(0),
    SxwlAccepted(1),
    SxwlDenied(2);

    public int value;

    SxwlAcceptStatus(int value) {
        this.value = value;
    }

    public static SxwlAcceptStatus[] getAllStatuses() {
        return new SxwlAcceptStatus[]{SxwlUnknown, SxwlAccepted, SxwlDenied};
    }
    public int getValue() {
        return value;
    }
}
