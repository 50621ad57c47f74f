// Stand-in for the ad SDK's bidding-result keys (WMBidUtil); no registry serves that SDK.
package com.velrilio.sdk.base;

public class WMBidUtil {
    public static final String WIN_ECPM = "winEcpm";
    public static final String WINNER_ECPM = "winnerEcpm";
    public static final String LOSS_ECPM = "lossEcpm";
    public static final String REASON = "reason";
}
