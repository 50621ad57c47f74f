/*
 * Wraps one native ad from the ad SDK. The constructor turns the caller's request into an SDK
 * request and creates the SDK native ad. loadNativeAd passes the load result on to the caller's
 * listener. After a load, getNativeListData wraps whatever ad data the SDK object holds.
 */
package com.belmevia.ads;

import android.content.Context;

import com.belmevia.ads.bean.SxwlError;
import com.belmevia.ads.bean.SxwlNativeData;
import com.belmevia.ads.listener.SxwlNativeAdLoadListener;
import com.belmevia.ads.req.SxwlNativeRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.natives.WMNativeAd;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生Ad
 */
public class SxwlNativeAd {

    public Context context;
    public WMNativeAd nativeAd;
    public String pid;
    public SxwlNativeAd(Context context, SxwlNativeRequest sxwlNativeRequest){
        this.context=context;
        WMNativeAdRequest request = new WMNativeAdRequest(sxwlNativeRequest.getPid(),sxwlNativeRequest.getUserId()
                ,sxwlNativeRequest.getAdCount(),sxwlNativeRequest.getOptions());
        nativeAd = new WMNativeAd(context,request);
        // pid is kept as given, so callers can read the placement id without going through the SDK
        // object.
        pid=sxwlNativeRequest.getPid();
    }

    public void destroy() {
        nativeAd.destroy();
    }
    /**
     * Builds a new list on each call, with one SxwlNativeData per SDK item, in SDK order. The
     * result is empty when the SDK list is null or has no items.
     */
    public List<SxwlNativeData> getNativeListData() {
        List<SxwlNativeData> sxwlList=new ArrayList<>();
        if (nativeAd.getNativeADDataList()!=null&&nativeAd.getNativeADDataList().size()>0){
            for (WMNativeAdData wmNativeAdData:nativeAd.getNativeADDataList()){
                sxwlList.add(new SxwlNativeData.Builder()
                        .nativeAdData(wmNativeAdData)
                        .build());
            }
        }
        return sxwlList;

    }



    public void loadNativeAd(SxwlNativeAdLoadListener listener) {
        nativeAd.loadAd(new WMNativeAd.NativeAdLoadListener() {
            @Override
            public void onError(WindMillError error, String placementId) {
                // Load failures are reported with code "9902" plus the SDK message, and the
                // placement id is passed through unchanged.
                listener.onError(SxwlError.parseErr("9902",error.getMessage()),placementId);
            }

            @Override
            public void onFeedAdLoad(String placementId) {
                listener.onFeedLoad(placementId);
            }
        });
    }
}
