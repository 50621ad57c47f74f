package com.belmevia.ads;

/** Outcome of the reward check passed with onGetRewarded; errCode "10111" when it failed. */
public class SxwlAdRewardVerify {
    private boolean reward;
    private String errCode;
    private String errMsg;

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
