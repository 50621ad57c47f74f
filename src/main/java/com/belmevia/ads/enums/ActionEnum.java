/*
 * Catalog of tracked ad-SDK actions, each pairing a numeric code, a dotted appTrack key and a
 * Chinese description; codes run 0 to 10 and equal each constant's ordinal.
 */
package com.belmevia.ads.enums;

public enum ActionEnum {
    INIT(0,"appTrack.init","SDK初始化"),
    REQ_REAL_NUM(1,"appTrack.reqRealNum","实际请求数"),
    SUCCESS_REAL_NUM(2,"appTrack.successRealNum","实际成功数"),
    REQ_NUM(3,"appTrack.reqNum","请求数"),
    SUCCESS_NUM(4,"appTrack.successNum","成功数"),
    SHOW_NUM(5,"appTrack.showNum","展示数"),
    CLICK_NUM(6,"appTrack.clickNum","点击数"),
    PLAY_NUM(7,"appTrack.playNum","播放时长"),
    CHANGE_NUM(8,"appTrack.changeNum","转化数"),
    FINISH_NUM(9,"appTrack.finishNum","完播数"),
    REWARD_NUM(10,"appTrack.rewardNum","奖励数");
    public Integer code;
    public String value;
    public String desc;

    ActionEnum(Integer code, String value, String desc) {
        this.code=code;
        this.value = value;
        this.desc = desc;
    }

    /**
     * Builds a new array on each call, listing every constant in declaration order.
     */
    public static ActionEnum[] getAllActions() {
        return new ActionEnum[]{INIT, REQ_REAL_NUM, SUCCESS_REAL_NUM, REQ_NUM, SUCCESS_NUM, SHOW_NUM, CLICK_NUM, PLAY_NUM, CHANGE_NUM, FINISH_NUM,REWARD_NUM};
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }

    /**
     * Enum constants are single shared instances, so these setters change the values seen by every
     * user of that constant.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
