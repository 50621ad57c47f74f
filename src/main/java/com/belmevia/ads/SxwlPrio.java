/*
 * Wraps one SDK interstitial ad for one placement and forwards each SDK callback to a caller
 * listener. The constructor creates the SDK ad and installs the bridge listener. loadAd either
 * starts a load or reports success at once if the ad is already ready. The show methods display
 * the ad in the stored activity or in a new one. Load errors map to code 9902 and play errors to
 * 9903, and both reach the caller through onLoadError.
 */
package com.belmevia.ads;

import android.app.Activity;

import com.belmevia.ads.bean.SxwlError;
import com.belmevia.ads.listener.SxwlSdkInterstitialListener;
import com.belmevia.ads.req.SxwlInterstitialRequest;
import com.belmevia.ads.utils.SxwlLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.interstitial.WMInterstitialAd;
import com.velrilio.sdk.interstitial.WMInterstitialAdListener;
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;

/**
 * 插屏Ad（可做插屏封装）
 */
public class SxwlPrio {
    public Activity activity;
    public String pid;
    public WMInterstitialAd interstitialAd;
    public SxwlSdkInterstitialListener listener;


    /**
     * Shows in the activity from the constructor or from the last show(Activity, ...) call. Does
     * nothing when there is no ad object.
     */
    public void show(HashMap hashMap) {
        if (!isAdInitialized()){
            return;
        }
        interstitialAd.show(activity,hashMap);
    }

    public void show(Activity activity, HashMap hashMap) {
        if (!isAdInitialized()){
            return;
        }
        // Stores the activity so later calls to show(HashMap) use it as well.
        this.activity=activity;
        interstitialAd.show(activity,hashMap);
    }

    public SxwlPrio(Activity activity, SxwlInterstitialRequest sxwlInterstitialRequest, SxwlSdkInterstitialListener listener) {
        this.activity=activity;
        this.pid=sxwlInterstitialRequest.getPid();
        // Inside the constructor the field is still null, so this branch runs and a new SDK ad is
        // created.
        if (interstitialAd==null||!interstitialAd.isReady()){
            WMInterstitialAdRequest request = new WMInterstitialAdRequest(sxwlInterstitialRequest.getPid(),sxwlInterstitialRequest.getUserId(),sxwlInterstitialRequest.getOptions());
            interstitialAd=new WMInterstitialAd(activity,request);
        }
        // Must come after the ad is created, because setInterstitialAdListener calls into
        // interstitialAd.
        setInterstitialAdListener(listener);
    }

    public final boolean isAdInitialized() {
        if (interstitialAd == null) {
            SxwlLog.max("未初始化广告对象");
            return false;
        }
        return true;
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }


    public boolean isReady() {
        return interstitialAd.isReady();
    }


    public void loadAd() {
        if (!isAdInitialized()) {
            return;
        }
        // When the ad is already ready, no SDK load happens. onLoadSuccess is called straight away
        // on the caller's thread, with the constructor's pid instead of an SDK placement id.
        if (!interstitialAd.isReady()) {
            //未准备好，开始加载广告
            SxwlLog.d("############### p1 load ###############");
            interstitialAd.loadAd();
        } else {
            //已准备好，直接触发onLoadSuccess回调
            listener.onLoadSuccess(pid);
        }
    }

    public void setInterstitialAdListener(SxwlSdkInterstitialListener listener) {
        this.listener = listener;
        // Each call replaces the SDK listener and the stored listener, so only the latest caller
        // listener gets events.
        interstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                listener.onLoadSuccess(placementId);
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                listener.onPlayStart();
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                listener.onPlayEnd();
            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {
                listener.onClicked();
            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                listener.onClosed();
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                listener.onLoadError(SxwlError.parseErr("9902",windMillError.getMessage()),placementId);
            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {
                // Play errors also go to onLoadError. The caller tells them apart from load errors
                // by code 9903 versus 9902.
                listener.onLoadError(SxwlError.parseErr("9903",windMillError.getMessage()),placementId);
            }
        });
    }
}
