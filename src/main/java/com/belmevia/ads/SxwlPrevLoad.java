/*
 * Keeps up to three ads ready ahead of time for one activity: reward, interstitial and
 * full-screen. One process-wide instance does this. startAdPreviously stores the ids and the
 * activity, then schedules a timer task. Each tick posts message 1000 to a main-looper handler,
 * and the handler starts a load for any slot that needs one. Each load method builds a new SDK ad
 * and starts its load. It then stores the ad in the matching prev field, replacing the old one,
 * and on a load error it retries with one fewer attempt. Callers read the ads back through the
 * getters, and getAdReward hands out the reward wrapper only once.
 */
package com.belmevia.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belmevia.ads.bean.SxwlPrevDto;
import com.belmevia.ads.constant.SxwlConstants;
import com.belmevia.ads.utils.StringUUIDUtil;
import com.belmevia.ads.utils.SxwlLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.interstitial.WMInterstitialAd;
import com.velrilio.sdk.interstitial.WMInterstitialAdListener;
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.reward.WMRewardAdListener;
import com.velrilio.sdk.reward.WMRewardAdRequest;
import com.velrilio.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SxwlPrevLoad {
    /**
     * One Timer per instance. Cancelling a TimerTask stops only that task, so the timer thread
     * stays alive for later startAdPreviously calls.
     */
    public final Timer timer = new Timer();
    public String interstitialId;
    public String rewardId;
    public String fullScreenId;
    /**
     * Replaced by every loadReward call before its load finishes. The handler calls isReady on it
     * to decide whether to load again.
     */
    public WMRewardAd prevRewardAd;
    public WMInterstitialAd prevInterstitialAd;
    public WMInterstitialAd prevFullScreenAd;
    public TimerTask timerTask;
    public Activity activity;
    /**
     * Created by instance() on its first call and shared by every caller after that.
     */
    public static SxwlPrevLoad INSTANCE;
    public String userId;
    /**
     * Sent with each reward request. loadReward creates the map if it is null and writes a new id
     * into it on every load, so the stored map is changed in place.
     */
    public Map<String, Object> rewardOptions;
    /**
     * Holds the wrapper from the latest loadReward until getAdReward takes it.
     */
    public SxwlAdReward adReward;

    /**
     * Copies the user id and reward options before delegating, because every load reads these
     * fields when it builds its request.
     */
    public void startAdPreviously(SxwlPrevDto prevDto, Activity activity) {
        this.userId = prevDto.getUserId();
        this.rewardOptions = prevDto.getRewardOptions();
        startAdPreviously(prevDto.getRewardId(), prevDto.getInterstitialId(), prevDto.getFullScreenId(), activity);
    }

    /**
     * Runs on the main looper. The timer thread only posts message 1000, and the loads start here.
     * A slot is reloaded only when its id is non-empty and it has no ad or its ad is not ready, so
     * a ready ad is kept. Passing 2 allows one retry after a load error. Once the activity is
     * destroyed, a tick ends the timer task and lets the activity go; startAdPreviously starts
     * again.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1000) {
                if (activity == null || activity.isDestroyed()) {
                    timerTask.cancel();
                    activity = null;
                    return;
                }
                if (!TextUtils.isEmpty(rewardId)) {
                    SxwlLog.d("##########预加载 reward 1111");
                    if (prevRewardAd == null || !prevRewardAd.isReady()) {
                        SxwlLog.d("##########预加载 reward 2222");
                        loadReward(2);
                    }
                }
                if (!TextUtils.isEmpty(interstitialId)) {
                    SxwlLog.d("##########预加载 interstitial 1111");
                    if (prevInterstitialAd == null || !prevInterstitialAd.isReady()) {
                        SxwlLog.d("##########预加载 interstitial 2222");
                        loadInterstitial(2);
                    }
                }
                if (!TextUtils.isEmpty(fullScreenId)) {
                    SxwlLog.d("##########预加载 fullScreen 1111");
                    if (prevFullScreenAd == null || !prevFullScreenAd.isReady()) {
                        SxwlLog.d("##########预加载 fullScreen 2222");
                        loadFullScreen(2);
                    }
                }
            }
        }
    };

    /**
     * Returns the wrapper once and clears the field. A second call returns null until the next
     * reward load sets it again.
     */
    public SxwlAdReward getAdReward() {
        SxwlAdReward result = adReward;
        adReward = null;
        return result;
    }

    public String getFullScreenId() {
        return fullScreenId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public WMInterstitialAd getPrevFullScreenAd() {
        return prevFullScreenAd;
    }

    public WMInterstitialAd getPrevInterstitialAd() {
        return prevInterstitialAd;
    }

    public WMRewardAd getPrevRewardAd() {
        return prevRewardAd;
    }

    /**
     * Double-checked lazy creation: the class lock is taken only while INSTANCE is still null.
     */
    public static SxwlPrevLoad instance() {
        if (INSTANCE == null) {
            synchronized (SxwlPrevLoad.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SxwlPrevLoad();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns early when all three ids are empty, which leaves any earlier ids, activity and timer
     * task unchanged. Otherwise all three ids are replaced. A null or empty id turns that slot off
     * for later ticks.
     */
    public void startAdPreviously(String rewardId, String interstitialId, String fullScreenId, Activity activity) {
        if (TextUtils.isEmpty(interstitialId)
                && TextUtils.isEmpty(rewardId)
                && TextUtils.isEmpty(fullScreenId)) {
            return;
        }
        this.rewardId = rewardId;
        this.interstitialId = interstitialId;
        this.fullScreenId = fullScreenId;
        this.activity = activity;
        // A task from an earlier call is ended, so only one keeps ticking.
        if (timerTask != null) timerTask.cancel();
        timerTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1000;
                handler.sendMessage(message);
            }
        };
        // The first tick comes after 1 ms, so loads start almost at once. After that the task
        // repeats every 60 * 60 * 1000 = 3,600,000 ms, which is one hour, with a fixed delay
        // between runs.
        timer.schedule(timerTask, 1, 60 * 60 * 1000);
    }

    /**
     * attempts is the number of attempts still allowed, including this one, and retriesLeft is what
     * remains after it. With attempts = 2 there is one load plus at most one retry after a 500 ms
     * pause. With attempts = 1 there is no retry.
     */
    public final void loadReward(int attempts) {
        // The listener below captures retriesLeft. For example, attempts 2 gives 1, so an error
        // leads to loadReward(1). That call has retriesLeft 0, so its own error stops there.
        int retriesLeft = attempts - 1;
        SxwlLog.d("##########预加载 reward userId:" + userId);
        // 这里是业务流水号
        if (rewardOptions == null) {
            rewardOptions = new HashMap<>();
        }
        String uuid = StringUUIDUtil.generateUUID();
        // Every load gets a new UUID under BUSTRANSID_KEY, overwriting the last one. The same
        // value is set on the wrapper below.
        rewardOptions.put(SxwlConstants.BUSTRANSID_KEY, uuid);
        WMRewardAd windMillAd = new WMRewardAd(activity, new WMRewardAdRequest(rewardId, userId, rewardOptions));
        SxwlAdReward reward = new SxwlAdReward();
        reward.setUuid(uuid);
        reward.setRewardVideoAd(windMillAd);
        // adReward points at this load's ad even if the load later fails. A retry replaces it with
        // the new ad.
        adReward = reward;
        windMillAd.setRewardedAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                SxwlLog.d("##########预加载 onVideoAdLoadSuccess");
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {

            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {

            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo wmRewardInfo) {

            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {

            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onVideoAdLoadError(WindMillError windMillError, String placementId) {
                SxwlLog.d("##########预加载 onVideoAdLoadError error： " + (windMillError.getMessage()));
                if (retriesLeft > 0) {
                    SxwlLog.d("##########失败重试：" + (retriesLeft));
                    try {
                        // Blocks the thread that delivers the error callback for 500 ms before the
                        // next attempt starts.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        SxwlLog.e("预加载等待异常");
                    }
                    loadReward(retriesLeft);
                }
            }

            @Override
            public void onVideoAdPlayError(WindMillError windMillError, String placementId) {

            }
        });
        windMillAd.loadAd();
        // Set right after loadAd starts. The handler's isReady check therefore looks at the newest
        // attempt.
        prevRewardAd = windMillAd;
    }


    /**
     * Uses the same attempt counting and 500 ms retry pause as loadReward. No wrapper or
     * transaction id is kept, and the new ad replaces prevInterstitialAd.
     */
    public final void loadInterstitial(int attempts) {
        int retriesLeft = attempts - 1;
        // The request carries no options, unlike the reward request.
        WMInterstitialAdRequest request = new WMInterstitialAdRequest(interstitialId, userId, null);
        WMInterstitialAd windMillAd = new WMInterstitialAd(activity, request);
        windMillAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                SxwlLog.d("##########预加载 onInterstitialAdLoadSuccess");

            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                SxwlLog.d("##########预加载 onInterstitialAdLoadError error： " + (windMillError.getMessage()));

                if (retriesLeft > 0) {
                    SxwlLog.d("##########失败重试：" + (retriesLeft));
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        SxwlLog.e("预加载等待异常");
                    }
                    loadInterstitial(retriesLeft);
                }
            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {

            }
        });
        windMillAd.loadAd();
        prevInterstitialAd = windMillAd;
    }

    /**
     * Same as loadInterstitial, but it uses fullScreenId and fills prevFullScreenAd. The
     * full-screen slot is also an SDK interstitial ad.
     */
    public final void loadFullScreen(int attempts) {
        int retriesLeft = attempts - 1;
        WMInterstitialAdRequest request = new WMInterstitialAdRequest(fullScreenId, userId, null);
        WMInterstitialAd windMillAd = new WMInterstitialAd(activity, request);
        windMillAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                SxwlLog.d("##########预加载 fullScreen onInterstitialAdLoadSuccess");

            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                SxwlLog.d("##########预加载 fullScreen onInterstitialAdLoadError error： " + (windMillError.getMessage()));

                if (retriesLeft > 0) {
                    SxwlLog.d("##########失败重试：" + (retriesLeft));
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        SxwlLog.e("预加载等待异常");
                    }
                    loadFullScreen(retriesLeft);
                }
            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {

            }
        });
        windMillAd.loadAd();
        prevFullScreenAd = windMillAd;
    }
}
