/*
 * Custom adapter for the Mercury SDK: initializeADN reads appId and apiKey from the extras,
 * installs a privacy controller, matches SDK debug logging to the host log switch and starts the
 * SDK, reporting the outcome through the init callbacks. Static helpers turn a token, a bidding
 * result or a request id from host maps into the shapes passed on to the network.
 */
package com.velrilio.bayes;

import android.content.Context;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.mercury.sdk.core.config.MercuryAD;
import com.mercury.sdk.core.config.MercuryPrivacyController;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.HashMap;
import java.util.Map;

public class BayesAdapterProxy extends WMCustomAdapterProxy {

    /**
     * Set only in initializeADN and only when the host config has a controller; the privacy
     * callbacks read it each time they run, so it stays null if none was found.
     */
    private WMCustomController customController;
    private String tag = "BayesAdapterProxy";

    /**
     * Wraps a non-empty token as the single entry under "sdkInfo"; a null or empty token gives
     * null instead of an empty map.
     */
    public static Map<String, String> getBiddingToken(String token) {
        WMLogUtil.d("------getBiddingToken info " + token);
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> map = new HashMap<>();
            map.put("sdkInfo", token);
            return map;
        }
        return null;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 39000;
    }

    @Override
    public String getNetworkSdkVersion() {
        return MercuryAD.getVersion();
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public void initializeADN(Context context, Map<String, Object> extras) {
        try {
            // A missing extras map or a non-String value throws here and ends in the catch below
            // as an init failure.
            String appId = (String) extras.get("appId");
            String apiKey = (String) extras.get("apiKey");
            WMLogUtil.i(tag + "---initializeADN:" + appId);
            WMAdConfig config = WindMillAd.sharedAds().getAdConfig();
            if (config != null && config.getCustomController() != null) {
                customController = config.getCustomController();
            }

            // Installed before initSDK so the SDK has the controller when it starts; phone and
            // Wi-Fi state are refused whatever the host controller says.
            MercuryAD.setMercuryPrivacyCustomController(new MercuryPrivacyController() {
                @Override
                public boolean isCanUsePhoneState() {
                    return false;
                }

                // 提供给 MSDK 广告的 OAID 信息
                @Override
                public String getDevOaid() {
                    if (customController != null) {
                        return customController.getDevOaid();
                    }

                    // With no host controller the superclass default is used.
                    return super.getDevOaid();
                }

                // 提供给 MSDK 广告的 Android Id 信息
                @Override
                public String getDevAndroidID() {
                    if (customController != null) {
                        return customController.getAndroidId();
                    }
                    return super.getDevAndroidID();
                }

                // 提供给 MSDK 广告的 GAID 信息
                @Override
                public String getDevGaid() {
                    return super.getDevGaid();
                }

                @Override
                public boolean isCanUseWifiState() {
                    return false;
                }
            });
            MercuryAD.setDebug(WMLogUtil.isEnableLog);
            // Success is reported only if initSDK returns without throwing.
            callInitBefore(null);
            MercuryAD.initSDK(context, appId, apiKey);
            callInitSuccess();
        } catch (Throwable e) {
            e.printStackTrace();
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }
    }

    @Override
    public void notifyPrivacyStatusChange() {
    }

    /**
     * On a win, bidEcpm takes WIN_ECPM when that entry is non-empty, else WINNER_ECPM, and
     * lossBidEcpm takes LOSS_ECPM, else WIN_ECPM; for example WIN_ECPM "500" with no LOSS_ECPM
     * sets both to "500". The map must not be null.
     */
    public static Map<String, Object> castBiddingInfo(boolean isWin, Map<String, String> map) {
        Map<String, Object> biddingInfo = new HashMap<>();
        if (isWin) {
            biddingInfo.put("bidEcpm", map.get(!TextUtils.isEmpty(map.get(WMBidUtil.WIN_ECPM)) ? WMBidUtil.WIN_ECPM : WMBidUtil.WINNER_ECPM));
            SigmobLog.i("---notifyBiddingResult---castBiddingInfo---isWin:" + map.get(WMBidUtil.LOSS_ECPM));
            biddingInfo.put("lossBidEcpm", map.get(!TextUtils.isEmpty(map.get(WMBidUtil.LOSS_ECPM)) ? WMBidUtil.LOSS_ECPM : WMBidUtil.WIN_ECPM));
        } else {
            int reason;
            String adxReason = map.get(WMBidUtil.REASON);
            if (!TextUtils.isEmpty(adxReason)) {
                // Loss reasons map as 204 to 3, 304 to 4, 900 to 0 and 202 to 1; 203, any other
                // code and a missing one give 2.
                switch (adxReason) {
                    case "204":
                        reason = 3;
                        break;
                    case "304":
                        reason = 4;
                        break;
                    case "900":
                        reason = 0;
                        break;
                    case "202":
                        reason = 1;
                        break;
                    case "203":
                    default:
                        reason = 2;
                        break;
                }
            } else {
                reason = 2;
            }
            biddingInfo.put("adExposureFailedReasonCode", reason);
        }
        return biddingInfo;
    }

    /**
     * Gives null until initializeADN has found a host controller.
     */
    public static WMCustomController getCustomController(BayesAdapterProxy adapterProxy) {
        return adapterProxy.customController;
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> requestInfo, Map<String, Object> extras) {
        // The instance form gives no token; the static form above builds one from a string.
        return null;
    }

    /**
     * Returns a one-entry map with request_id set to the llsid value as text, so 12345 becomes
     * "12345"; a null map or a missing llsid gives null.
     */
    public static Map<String, Object> getRequestId(Map<String, Object> localExtras) {
        if (localExtras != null) {
            Object llsid = localExtras.get("llsid");
            WMLogUtil.i("KuaiShouAdapterProxy------getRequestId " + llsid);
            if (llsid != null) {
                Map<String, Object> option = new HashMap<>();
                option.put("request_id", llsid.toString());
                WMLogUtil.i("KuaiShouAdapterProxy------option " + option);
                return option;
            }
        } else {
            WMLogUtil.i("KuaiShouAdapterProxy------getRequestId map null ");
        }
        return null;
    }
}
