/*
 * Wraps one SDK splash ad. The constructor copies the caller's request fields into an SDK request:
 * pid, user id, options, the auto-hide setting, and the app title and description. It then creates
 * the ad with a listener that forwards each SDK event to the caller. The ad can be shown in one
 * step with loadAndShow, or in two steps with loadAdOnly and then showAd. Load failures report
 * code 9902 and present failures 9903.
 */
package com.belmevia.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.belmevia.ads.bean.SxwlError;
import com.belmevia.ads.listener.SxwlSdkSplashListener;
import com.belmevia.ads.req.SxwlSplashRequest;
import com.belmevia.ads.utils.SxwlLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashAd;
import com.velrilio.sdk.splash.WMSplashAdListener;
import com.velrilio.sdk.splash.WMSplashAdRequest;

/**
 * 开屏Ad
 */
public class SxwlSplash {

    public WMSplashAd splashAd;
    public Activity activity;

    public SxwlSplash(Activity activity, SxwlSplashRequest splashRequest, SxwlSdkSplashListener listener) {
        this.activity = activity;

        WMSplashAdRequest request = new WMSplashAdRequest(splashRequest.getPid(), splashRequest.getUserId(),
                splashRequest.getOptions());
        //设置是否禁止广告自动隐藏
        request.setDisableAutoHideAd(splashRequest.isDisableAutoHideAd());
        //设置app描述
        request.setAppDesc(splashRequest.getAppDesc());
        //设置app标题
        request.setAppTitle(splashRequest.getAppTitle());

        // Forwards SDK events one by one, adding an SxwlError only for the two failure callbacks.
        WMSplashAdListener splashAdListener = new WMSplashAdListener() {

            @Override
            public void onSplashAdSuccessLoad(String placementId) {
                listener.onLoadSuccess(placementId);
            }

            @Override
            public void onSplashAdFailToLoad(WindMillError error, String placementId) {
                listener.onLoadError(SxwlError.parseErr("9902",error.getMessage()),placementId);
            }

            @Override
            public void onSplashAdSuccessPresent(AdInfo adInfo) {
                listener.onShow();
            }

            @Override
            public void onSplashAdFailToPresent(WindMillError error, String placementId) {
                listener.onShowError(SxwlError.parseErr("9903",error.getMessage()),placementId);
            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {
                listener.onClicked();
            }

            @Override
            public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iwmSplashEyeAd) {
                // The splash-eye object is not passed on; the caller only gets onClosed.
                listener.onClosed();
            }

        };
        // The listener goes in at construction, so it is in place before any load method runs.
        splashAd = new WMSplashAd(activity, request, splashAdListener);

    }

    public final boolean isAdInitialized() {
        if (splashAd == null) {
            SxwlLog.max("未初始化开屏广告对象");
            return false;
        }
        return true;
    }

    /**
     * 销毁开屏广告
     */
    public void destroy() {
        if (splashAd != null) {
            splashAd.destroy();
        }
    }

    public boolean isReady() {
        return splashAd.isReady();
    }

    /**
     * First step of the two-step path. After the load succeeds, showAd puts the ad into a
     * container.
     */
    public void loadAdOnly() {
        if (!isAdInitialized()) {
            return;
        }
        splashAd.loadAdOnly();
    }

    public void loadAndShow(ViewGroup viewGroup) {
        if (!isAdInitialized()) {
            return;
        }
        // The SDK loads the ad and shows it in viewGroup in one call.
        splashAd.loadAdAndShow(viewGroup);

    }

    public void showAd(ViewGroup viewGroup) {
        if (!isAdInitialized()) {
            return;
        }
        splashAd.showAd(viewGroup);
    }

}
