/*
 * Loads and shows one rewarded video placement, either by loading a regular ad alone or by racing
 * it against a second high-value placement and keeping the better one as the winner. loadRewardAd
 * picks the path from the stored per-placement config and an ecpm tracker decision. Listeners
 * bound to each ad carry a generation number, so load results from an older round are dropped. In
 * a parallel round, both slots finishing or a delay timer firing leads to resolveWinner, which
 * compares ecpm values and sets the winner fields that isReady and show use. Play callbacks are
 * forwarded only from the winner ad, and a close or play error clears the winner, so a new
 * loadRewardAd call is needed before the next show.
 */
package com.belmevia.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belmevia.ads.bean.HighValueConfig;
import com.belmevia.ads.bean.SxwlError;
import com.belmevia.ads.listener.SxwlSdkRewardListener;
import com.belmevia.ads.req.SxwlRewardRequest;
import com.belmevia.ads.utils.SxwlLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardAd;
import com.velrilio.sdk.reward.WMRewardAdListener;
import com.velrilio.sdk.reward.WMRewardAdRequest;
import com.velrilio.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one regular slot for the life of the instance, plus a high-value slot that a parallel
 * round can replace. Callers load, check isReady, show, and finally destroy.
 */
public class SxwlReward {
    /**
     * show(Activity, ...) replaces activity, so a high-value ad created by a later parallel round
     * is built with the last activity shown on.
     */
    private Activity activity, extraActivity;


    /**
     * pid is the regular placement id and also the key for config lookup and ecpm samples. userId
     * and the options map are reused when a high-value request is built.
     */
    private String pid, userId;
    /**
     * Falls back into the show map when show gets null. resetOptions replaces it with an empty
     * map.
     */
    private Map<String, Object> options;

    //当前的激励视频
    private WMRewardAd rewardAd;
    /**
     * Bound ad listeners read this field when each callback fires, so a swap by
     * refreshRewardedAdListener also reaches ads that are already loading.
     */
    private SxwlSdkRewardListener listener;

    /**
     * Delegates with no extra activity.
     */
    public SxwlReward(Activity activity, SxwlRewardRequest rewardRequest, SxwlSdkRewardListener listener) {
        this(activity, null, rewardRequest, listener);
    }


    /**
     * Any exception here is only logged and leaves regularSlot null. loadRewardAd then reports load
     * error 9902 at isRegularAdUsable.
     */
    public SxwlReward(Activity activity, Activity extraActivity, SxwlRewardRequest rewardRequest, SxwlSdkRewardListener listener) {
        try {
            this.listener = listener;
            this.extraActivity = extraActivity;
            this.activity = activity;
            // These values are kept so later high-value requests and config lookups can use them
            // after construction.
            this.pid = rewardRequest.getPid();
            this.userId = rewardRequest.getUserId();
            this.options = rewardRequest.getOptions();

            // The request is built every time but is only used when a new ad has to be created
            // below.
            WMRewardAdRequest wmRewardAdRequest = new WMRewardAdRequest(rewardRequest.getPid(),
                    rewardRequest.getUserId(),
                    rewardRequest.getOptions()
            );

            // A preloaded ad is reused only if it reports ready; otherwise a fresh ad is built
            // from this request with the given activity.
            rewardAd = SxwlPrevLoad.instance().getPrevRewardAd();
            if (rewardAd == null || !rewardAd.isReady()) {
                SxwlLog.d("########## reward init ###########");
                rewardAd = new WMRewardAd(activity, wmRewardAdRequest);
            }

            // The slot is labelled with the request pid whichever ad it wraps.
            regularSlot = new RewardAdSlot(rewardAd, RewardAdSlot.Type.REGULAR, this.pid);

        } catch (Exception e) {
            SxwlLog.e("激励视频初始化异常：" + e.getMessage());
        }
    }


    /**
     * 重置广告参数
     */
    public void resetOptions() {
        // Replaces options on the slots that exist now, and the ones captured at construction that
        // a high-value slot created later and show without a map take.
        options = new HashMap<>();
        // Each existing ad's request gets its own new empty map, separate from the options field.
        if (regularSlot != null && regularSlot.getAd() != null) {
            regularSlot.getAd().getRequest().setOptions(new HashMap<>());
        }
        if (highValueSlot != null && highValueSlot.getAd() != null) {
            highValueSlot.getAd().getRequest().setOptions(new HashMap<>());
        }
    }

    /**
     * 刷新广告回调
     */
    public void refreshRewardedAdListener(SxwlSdkRewardListener listener) {
        // Only the field changes; no ad listener is rebound.
        this.listener = listener;
    }

    //判断广告是否加载成功
    public boolean isReady() {
        // True only while a winner is set, which lasts until a close, a play error, a failed show
        // or destroy, and only while the ad itself still reports ready.
        return winnerAd != null && winnerAd.isReady();
    }


    /**
     * Shows on the stored activity, which is the constructor's activity or the one passed to the
     * last show.
     */
    public void show(HashMap hashMap) {
        show(activity, hashMap);
    }


    public void show(Activity activity, HashMap hashMap) {
        try {
            SxwlLog.d("############### [CASE show] start, winnerAd=" + (winnerAd != null)
                    + " winnerReady=" + (winnerAd != null && winnerAd.isReady())
                    + " winnerType=" + winnerType
                    + " winnerPid=" + winnerPlacementId
                    + " ###############");
            // A missing or stale winner reports error 9903 with the current winner id, which may
            // be null, and clears the winner so the next loadRewardAd starts a new load.
            if (winnerAd == null || !winnerAd.isReady()) {
                SxwlLog.e("############### [CASE show-error] winnerAd not ready ###############");
                if (listener != null) {
                    listener.onPlayError(SxwlError.parseErr("9903", "winnerAd not ready"), winnerPlacementId);
                }
                clearWinner();
                return;
            }

            // Stored so later loads and the no-activity show overload use this activity.
            this.activity = activity;
            // Only a null map is filled from options. For example, options {k=1} with null gives a
            // new map {k=1}, while a non-null map is used as passed and is not merged with
            // options.
            if (hashMap == null) {
                hashMap = new HashMap();
                if (options != null && !options.isEmpty()) {
                    hashMap.putAll(options);
                }
            }

            // The same map is set on the winner's request and passed to show.
            winnerAd.getRequest().setOptions(hashMap);
            winnerAd.show(this.activity, hashMap);
            SxwlLog.d("############### [CASE show-success] show called, winnerType=" + winnerType + " ###############");

        } catch (Exception e) {
            SxwlLog.e("######激励视频show异常：" + e.getMessage());
            // The winner is cleared before the callback, so isReady() is already false inside
            // onPlayError. Its id is kept first for the report.
            String failedPlacementId = winnerPlacementId;
            clearWinner();
            if (listener != null) {
                listener.onPlayError(SxwlError.parseErr("9903", "show exception: " + e.getMessage()), failedPlacementId);
            }
        }
    }


    /**
     * Generation counter. Each load start, each reuse and destroy increment it, and every bound
     * listener captures the value. For example, a load started at gen 3 followed by destroy (gen
     * 4) makes the late gen-3 load callback return early.
     */
    private volatile int loadGen = 0;

    /**
     * Checks run in order: the slot is usable, no load is in flight, a ready winner is reported at
     * once, an expired winner is cleared, then the config decides between regular-only and
     * parallel loading.
     */
    public void loadRewardAd() {
        try {
            SxwlLog.d("############### loadRewardAd start, pid=" + pid
                    + " winnerAd=" + (winnerAd != null)
                    + " winnerReady=" + (winnerAd != null && winnerAd.isReady())
                    + " isLoading=" + loading
                    + " parallelMode=" + parallelMode
                    + " ###############");
            // Not initialised or destroyed: reports load error 9902.
            if (!isRegularAdUsable()) {
                listener.onLoadError(SxwlError.parseErr("9902", "reward ad not usable"), pid);
                return;
            }

            // A call made while a load is in flight returns without any callback; the in-flight
            // load reports its own result.
            synchronized (lock) {
                if (loading) {
                    SxwlLog.d("############### loadRewardAd already loading, skip ###############");
                    return;
                }
            }

            // A ready winner from an earlier round is reported with its own placement id and no
            // new load.
            if (winnerAd != null && winnerAd.isReady()) {
                synchronized (lock) {
                    loading = false;
                }
                parallelMode = false;
                SxwlLog.d("############### [CASE winner-cache] reward has winner cache, callback directly ###############");
                listener.onLoadSuccess(winnerPlacementId);
                return;
            }

            // A winner that is no longer ready is dropped so the config path below can load again.
            if (winnerAd != null && !winnerAd.isReady()) {
                SxwlLog.d("############### [CASE winner-expired] winnerAd expired, clear winner ###############");
                clearWinner();
            }

            HighValueConfig.PlacementConfig config = getPlacementConfig();
            SxwlLog.d("############### high value config=" +
                    (config == null ? "null"
                            : ("hc=" + config.getHc() + " times=" + config.getTimes()
                            + " mep=" + config.getMep() + " delay=" + config.getDelay()))
                    + " ###############");

            // No config, or an empty high-value placement id, means regular-only loading. The
            // false flag also stops ecpm samples from being recorded on that path.
            if (config == null || config.getHc() == null || config.getHc().isEmpty()) {
                hasHighValueConfig = false;
                SxwlLog.d("############### [CASE no-config] no high value config, load regular only ###############");
                loadRegularOnly();
                return;
            }

            hasHighValueConfig = true;
            // mep is multiplied by 100 before the tracker sees it; for example, mep 3 is passed as
            // 300 together with times and pid.
            boolean shouldParallel = EcpmTracker.getInstance().shouldParallel(
                    pid, config.getTimes(), config.getMep() * 100);
            SxwlLog.d("############### shouldParallel=" + shouldParallel
                    + " times=" + config.getTimes() + " ###############");

            if (!shouldParallel) {
                SxwlLog.d("############### [CASE no-trigger] shouldParallel=false, load regular only ###############");
                loadRegularOnly();
                return;
            }

            SxwlLog.d("############### [CASE parallel] load parallel ###############");
            loadParallel(config);

        } catch (Exception e) {
            // Any exception is reported as 9902. The callback is itself wrapped, so an exception
            // thrown by the listener is only logged.
            SxwlLog.e("######激励视频loadRewardAd异常：" + e.getMessage());
            try {
                if (listener != null) {
                    listener.onLoadError(SxwlError.parseErr("9902", "loadRewardAd exception: " + e.getMessage()), pid);
                }
            } catch (Exception callbackError) {
                SxwlLog.e("######loadRewardAd 回调失败异常：" + callbackError.getMessage());
            }
        }
    }

    /**
     * False when the constructor failed to build the slot, or after destroy has marked it
     * destroyed.
     */
    private boolean isRegularAdUsable() {
        if (regularSlot == null || regularSlot.getAd() == null) {
            SxwlLog.max("not init reward ad");
            return false;
        }
        if (regularSlot.isDestroyed()) {
            SxwlLog.max("reward ad already destroyed");
            return false;
        }
        return true;
    }

    /**
     * Reuses an already ready regular ad at once, or otherwise starts a single regular load whose
     * callback sets the winner.
     */
    private void loadRegularOnly() {
        // A regular ad can be ready here after it was preloaded or loaded in an earlier round.
        // Rebinding with the new gen means any load callback it still delivers is checked against
        // the current loadGen.
        if (regularSlot != null && regularSlot.isReady()) {
            synchronized (lock) {
                loading = false;
            }
            parallelMode = false;
            loadGen++;
            bindRegularListener(regularSlot.getAd(), loadGen);
            // ecpm is read again on reuse, since the stored value may come from an earlier load.
            int ecpm = regularSlot.fetchMaxEcpmFen();
            regularSlot.setLoadSuccess(ecpm);
            if (hasHighValueConfig) {
                SxwlLog.d("############### [CASE regular-reuse] record sample ###############");
                // Samples feed the tracker only when a high-value config exists.
                EcpmTracker.getInstance().recordEcpm(pid, ecpm);
            } else {
                SxwlLog.d("############### [CASE regular-reuse] no high value config, skip record ###############");
            }
            setWinner(regularSlot);
            SxwlLog.d("############### [CASE regular-reuse] regular slot ready, as winner ###############");
            listener.onLoadSuccess(pid);
            return;
        }

        // loading is claimed and the generation bumped under one lock, so a concurrent caller sees
        // loading and skips.
        synchronized (lock) {
            if (loading) {
                SxwlLog.d("############### loadRegularOnly already loading, skip ###############");
                return;
            }
            loading = true;
            loadGen++;
        }
        parallelMode = false;

        final int gen = loadGen;
        SxwlLog.d("############### [CASE regular-load] load regular ad only, gen=" + gen
                + " regularReady=" + (regularSlot != null && regularSlot.isReady())
                + " ###############");

        try {
            // The listener is bound before loadAd, so the load result reaches the gen captured for
            // this round.
            bindRegularListener(regularSlot.getAd(), gen);
            regularSlot.getAd().loadAd();
        } catch (Exception e) {
            SxwlLog.e("######loadRegularOnly 异常：" + e.getMessage());
            synchronized (lock) {
                loading = false;
            }
            if (listener != null) {
                listener.onLoadError(SxwlError.parseErr("9902", "loadRegularOnly exception: " + e.getMessage()), pid);
            }
        }
    }

    /**
     * Starts one parallel round. Slots that are already ready count as done, the others are
     * loaded, and a timer bounds how long the round waits before comparing whatever is ready.
     */
    private void loadParallel(HighValueConfig.PlacementConfig config) {
        synchronized (lock) {
            if (loading) {
                SxwlLog.d("############### loadRewardAd already loading, skip ###############");
                return;
            }
            loading = true;
            // For example, a ready regular slot and no high-value slot give regularDone true and
            // highValueDone false, so the round waits only for the high-value load or the timer.
            regularDone = regularSlot != null && regularSlot.isReady();
            highValueDone = highValueSlot != null && highValueSlot.isReady();
            // Reset so this round can resolve exactly once, through checkBothDone or
            // onDelayTimeout.
            callbackFired = false;
            loadGen++;
        }

        parallelMode = true;

        final int gen = loadGen;
        SxwlLog.d("############### [CASE parallel-start] loadParallel gen=" + gen
                + " regularDone=" + regularDone
                + " highValueDone=" + highValueDone
                + " ###############");

        try {
            // Reused slots get a fresh ecpm reading, so the comparison uses current values.
            if (regularDone && regularSlot != null) {
                int ecpm = regularSlot.fetchMaxEcpmFen();
                regularSlot.setLoadSuccess(ecpm);
                SxwlLog.d("############### regular reused, refresh ecpm ###############");
            }
            if (highValueDone && highValueSlot != null) {
                int ecpm = highValueSlot.fetchMaxEcpmFen();
                highValueSlot.setLoadSuccess(ecpm);
                SxwlLog.d("############### high value reused, refresh ecpm ###############");
            }
        } catch (Exception e) {
            // A failed ecpm refresh is only logged and the round still proceeds.
            SxwlLog.e("######loadParallel refresh ecpm 异常：" + e.getMessage());
        }

        try {
            SxwlLog.d("############### load reward ad parallel, hc=" + config.getHc()
                    + " delay=" + config.getDelay() + "s ###############");

            int delaySec = config.getDelay();
            // A configured delay of zero or less becomes 10 seconds; for example, delay 0
            // schedules the timeout at 10s.
            if (delaySec <= 0) {
                SxwlLog.d("############### delay<=0, use default 10s ###############");
                delaySec = 10;
            }
            // Any earlier timer is cancelled first, so the delayTimer field tracks only this
            // round's timeout.
            cancelDelayTimer();
            // The shared delay thread only waits; the timeout work itself is posted to the main
            // looper.
            delayTimer = delayExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(SxwlReward.this::onDelayTimeout);
                }
            }, delaySec, TimeUnit.SECONDS);
            SxwlLog.d("############### delay timer scheduled, " + delaySec + "s ###############");

            // Both branches bind the listener with this round's gen; only an ad that is not
            // already ready is loaded again.
            if (!regularDone) {
                SxwlLog.d("############### [CASE parallel-regular] load regular ad ###############");
                bindRegularListener(regularSlot.getAd(), gen);
                regularSlot.getAd().loadAd();
            } else {
                SxwlLog.d("############### [CASE parallel-regular-reuse] regular reused, rebind listener ###############");
                bindRegularListener(regularSlot.getAd(), gen);
            }

            // An unready high-value slot is destroyed and replaced by a new ad for the config's
            // placement, built with the stored userId, options and activity.
            if (!highValueDone) {
                SxwlLog.d("############### [CASE parallel-highvalue] load high value ad ###############");
                if (highValueSlot != null) {
                    try {
                        highValueSlot.destroy();
                    } catch (Exception e) {
                        SxwlLog.e("destroy old highValueSlot error: " + e.getMessage());
                    }
                    highValueSlot = null;
                }
                WMRewardAdRequest hvRequest = new WMRewardAdRequest(config.getHc(), userId, options);
                WMRewardAd hvAd = new WMRewardAd(activity, hvRequest);
                highValueSlot = new RewardAdSlot(hvAd, RewardAdSlot.Type.HIGH_VALUE, config.getHc());
                bindHighValueListener(hvAd, gen);
                hvAd.loadAd();
            } else {
                SxwlLog.d("############### [CASE parallel-highvalue-reuse] high value reused, rebind listener ###############");
                bindHighValueListener(highValueSlot.getAd(), gen);
            }

            // Covers the case where both slots were reused: both flags are already true, so the
            // winner is resolved at once and the timer is cancelled.
            checkBothDone();

        } catch (Exception e) {
            // callbackFired is set to true here, so late slot results and a pending timeout cannot
            // resolve this failed round. The load error is then reported as 9902.
            SxwlLog.e("######loadParallel 异常：" + e.getMessage());
            synchronized (lock) {
                loading = false;
                regularDone = false;
                highValueDone = false;
                callbackFired = true;
            }
            parallelMode = false;
            cancelDelayTimer();
            if (listener != null) {
                listener.onLoadError(SxwlError.parseErr("9902", "loadParallel exception: " + e.getMessage()), pid);
            }
        }
    }

    /**
     * Load callbacks accept only results whose captured gen matches loadGen. Play and reward
     * callbacks are forwarded only while this ad is the winner.
     */
    private void bindRegularListener(final WMRewardAd ad, final int gen) {
        ad.setRewardedAdListener(new WMRewardAdListener() {

            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                SxwlLog.d("############### [CB regular-load-success] pid=" + placementId
                        + " gen=" + gen + " vs " + loadGen
                        + " parallelMode=" + parallelMode
                        + " ###############");
                // A result from an older round or from before destroy is dropped.
                if (gen != loadGen) {
                    SxwlLog.d("############### [CB regular-load-success] gen mismatch, ignore ###############");
                    return;
                }

                // parallelMode is read when the callback fires, not captured, so it reflects the
                // round running now.
                if (parallelMode) {
                    // 并行路径：不 cancelTimer/不 set loading=false/不 callback，只标完成+记采样
                    int regularEcpmFen = regularSlot.fetchMaxEcpmFen();
                    regularSlot.setLoadSuccess(regularEcpmFen);
                    SxwlLog.d("############### [CB regular-load-success] parallelMode=true, record sample ###############");
                    // In the parallel path a sample is always recorded, since that path exists
                    // only with a high-value config.
                    EcpmTracker.getInstance().recordEcpm(pid, regularEcpmFen);
                    markSlotDone(RewardAdSlot.Type.REGULAR);
                } else {
                    // Single-load path: the regular ad becomes the winner directly, with no
                    // comparison.
                    int regularEcpmFen = regularSlot.fetchMaxEcpmFen();
                    regularSlot.setLoadSuccess(regularEcpmFen);
                    if (hasHighValueConfig) {
                        SxwlLog.d("############### [CB regular-load-success] parallelMode=false, record sample + set winner ###############");
                        EcpmTracker.getInstance().recordEcpm(pid, regularEcpmFen);
                    } else {
                        SxwlLog.d("############### [CB regular-load-success] parallelMode=false, no high value config, set winner ###############");
                    }
                    // loading is released before the callback, so a loadRewardAd call made inside
                    // onLoadSuccess takes the winner-cache path instead of being skipped.
                    synchronized (lock) {
                        loading = false;
                    }
                    setWinner(regularSlot);
                    listener.onLoadSuccess(pid);
                }
            }

            @Override
            public void onVideoAdLoadError(WindMillError error, String placementId) {
                SxwlLog.d("############### [CB regular-load-error] pid=" + placementId
                        + " gen=" + gen + " vs " + loadGen
                        + " code=" + error.getErrorCode()
                        + " msg=" + error.getMessage()
                        + " parallelMode=" + parallelMode
                        + " ###############");
                if (gen != loadGen) {
                    SxwlLog.d("############### [CB regular-load-error] gen mismatch, ignore ###############");
                    return;
                }

                regularSlot.setLoadFailed();

                // In a parallel round a failure still counts as done, so the round can resolve
                // with the other slot or report both failed.
                if (parallelMode) {
                    SxwlLog.d("############### [CB regular-load-error] parallelMode=true, onSlotLoadDone ###############");
                    markSlotDone(RewardAdSlot.Type.REGULAR);
                } else {
                    SxwlLog.d("############### [CB regular-load-error] parallelMode=false, callback onLoadError ###############");
                    synchronized (lock) {
                        loading = false;
                    }
                    // Reported with the error's message and the callback's own placement id under
                    // code 9902.
                    listener.onLoadError(SxwlError.parseErr("9902", error.getMessage()), placementId);
                }
            }

            @Override
            public void onVideoAdPlayStart(AdInfo info) {
                // For example, if the high-value ad won, this regular ad's play events are dropped
                // even though its listener stays bound.
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB regular-play-start] forward ###############");
                listener.onPlayStart();
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo info) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB regular-play-end] forward ###############");
                listener.onPlayEnd();
            }

            @Override
            public void onVideoAdPlayError(WindMillError error, String placementId) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB regular-play-error] forward, clear winner, code="
                        + error.getErrorCode() + " msg=" + error.getMessage() + " ###############");
                // Unlike the show-exception path, the winner fields are still set while
                // onPlayError runs and are cleared only afterwards.
                listener.onPlayError(SxwlError.parseErr("9903", error.getMessage()), placementId);
                clearWinner();
            }

            @Override
            public void onVideoAdClicked(AdInfo info) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB regular-clicked] forward ###############");
                listener.onClicked();
            }

            @Override
            public void onVideoAdClosed(AdInfo info) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB regular-closed] forward, clear winner ###############");
                // Once cleared, a show call reports 9903 until loadRewardAd sets a new winner.
                listener.onClosed();
                clearWinner();
            }

            @Override
            public void onVideoRewarded(AdInfo info, WMRewardInfo rewardInfo) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB regular-rewarded] forward, trans_id="
                        + rewardInfo.getTrans_id() + " ###############");
                // Reward handling is shared with the high-value listener.
                dispatchReward(info, rewardInfo);
            }
        });
    }

    /**
     * Mirrors the regular listener, except that load callbacks act on the highValueSlot field
     * rather than the bound ad.
     */
    private void bindHighValueListener(final WMRewardAd ad, final int gen) {
        ad.setRewardedAdListener(new WMRewardAdListener() {

            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                SxwlLog.d("############### [CB highvalue-load-success] pid=" + placementId
                        + " gen=" + gen + " vs " + loadGen
                        + " parallelMode=" + parallelMode
                        + " ###############");
                if (gen != loadGen) {
                    SxwlLog.d("############### [CB highvalue-load-success] gen mismatch, ignore ###############");
                    return;
                }

                // The gen check keeps this on the current slot: a round that replaces
                // highValueSlot also bumps loadGen first, so a callback from a replaced ad returns
                // before reaching here.
                int hvEcpmFen = highValueSlot.fetchMaxEcpmFen();
                highValueSlot.setLoadSuccess(hvEcpmFen);
                SxwlLog.d("############### [CB highvalue-load-success] parallelMode=" + parallelMode + " ###############");

                if (parallelMode) {
                    SxwlLog.d("############### [CB highvalue-load-success] onSlotLoadDone ###############");
                    markSlotDone(RewardAdSlot.Type.HIGH_VALUE);
                } else {
                    // 非并行路径（hvAd 不应被创建，但防御性兜底）
                    SxwlLog.d("############### [CB highvalue-load-success] parallelMode=false, fallback set winner ###############");
                    synchronized (lock) {
                        loading = false;
                    }
                    // This fallback reports the high-value placement id rather than pid.
                    setWinner(highValueSlot);
                    listener.onLoadSuccess(highValueSlot.getPlacementId());
                }
            }

            @Override
            public void onVideoAdLoadError(WindMillError error, String placementId) {
                SxwlLog.d("############### [CB highvalue-load-error] pid=" + placementId
                        + " gen=" + gen + " vs " + loadGen
                        + " code=" + error.getErrorCode()
                        + " msg=" + error.getMessage()
                        + " parallelMode=" + parallelMode
                        + " ###############");
                if (gen != loadGen) {
                    SxwlLog.d("############### [CB highvalue-load-error] gen mismatch, ignore ###############");
                    return;
                }

                // The slot is marked failed before either branch, so resolveWinner sees it as not
                // ready.
                highValueSlot.setLoadFailed();

                if (parallelMode) {
                    SxwlLog.d("############### [CB highvalue-load-error] parallelMode=true, onSlotLoadDone ###############");
                    markSlotDone(RewardAdSlot.Type.HIGH_VALUE);
                } else {
                    SxwlLog.d("############### [CB highvalue-load-error] parallelMode=false, callback onLoadError ###############");
                    synchronized (lock) {
                        loading = false;
                    }
                    // Outside a parallel round, a high-value failure is reported on its own as
                    // 9902.
                    listener.onLoadError(SxwlError.parseErr("9902", error.getMessage()), placementId);
                }
            }

            @Override
            public void onVideoAdPlayStart(AdInfo info) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB highvalue-play-start] forward ###############");
                listener.onPlayStart();
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo info) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB highvalue-play-end] forward ###############");
                listener.onPlayEnd();
            }

            @Override
            public void onVideoAdPlayError(WindMillError error, String placementId) {
                // The same winner guard applies, so a losing high-value ad never reaches the
                // listener.
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB highvalue-play-error] forward, clear winner, code="
                        + error.getErrorCode() + " msg=" + error.getMessage() + " ###############");
                listener.onPlayError(SxwlError.parseErr("9903", error.getMessage()), placementId);
                clearWinner();
            }

            @Override
            public void onVideoAdClicked(AdInfo info) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB highvalue-clicked] forward ###############");
                listener.onClicked();
            }

            @Override
            public void onVideoAdClosed(AdInfo info) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB highvalue-closed] forward, clear winner ###############");
                listener.onClosed();
                // The winner is cleared after onClosed, matching the regular listener.
                clearWinner();
            }

            @Override
            public void onVideoRewarded(AdInfo info, WMRewardInfo rewardInfo) {
                if (!isWinner(ad)) return;
                SxwlLog.d("############### [CB highvalue-rewarded] forward, trans_id="
                        + rewardInfo.getTrans_id() + " ###############");
                dispatchReward(info, rewardInfo);
            }
        });
    }

    /**
     * Posted to the main looper by the shared delay thread, so resolveWinner and the listener
     * callback run on the main thread, as the load callbacks do. The done flags are reset and
     * callbackFired stays true, so slot results arriving later cause no second resolve.
     */
    private void onDelayTimeout() {
        synchronized (lock) {
            if (callbackFired) {
                SxwlLog.d("############### [CASE delay-timeout] callbackFired=true, skip ###############");
                return;
            }
            callbackFired = true;
            regularDone = false;
            highValueDone = false;
            loading = false;
            SxwlLog.d("############### [CASE delay-timeout] force compare ###############");
        }
        // The timer's own task has already run; this clears the field.
        cancelDelayTimer();
        // For example, if regular has loaded and high-value is still loading, regular wins now.
        // When the high-value ad later succeeds with a matching gen, it marks itself done, but
        // regularDone is now false, so no second resolve happens; its ready slot is reused in the
        // next parallel round.
        resolveWinner();
    }

    /**
     * Any type other than REGULAR counts as high-value.
     */
    private void markSlotDone(RewardAdSlot.Type type) {
        synchronized (lock) {
            if (type == RewardAdSlot.Type.REGULAR) {
                regularDone = true;
            } else {
                highValueDone = true;
            }
            SxwlLog.d("############### [CASE slot-done] type=" + type
                    + " regularDone=" + regularDone
                    + " highValueDone=" + highValueDone
                    + " callbackFired=" + callbackFired
                    + " ###############");
        }
        checkBothDone();
    }

    /**
     * Only the first caller that finds both flags set and callbackFired false claims the round. It
     * resets the flags under the lock so that later callers return early.
     */
    private void checkBothDone() {
        synchronized (lock) {
            if (!regularDone || !highValueDone) {
                SxwlLog.d("############### [CASE not-both-done] not both done, wait ###############");
                return;
            }
            if (callbackFired) {
                SxwlLog.d("############### [CASE callback-already-fired] callbackFired=true, skip ###############");
                return;
            }
            callbackFired = true;
            regularDone = false;
            highValueDone = false;
            loading = false;
            SxwlLog.d("############### [CASE both-done] both done, compare ###############");
        }
        // The timer is cancelled outside the lock. If its task has already been posted,
        // onDelayTimeout finds callbackFired true and skips.
        cancelDelayTimer();
        resolveWinner();
    }

    /**
     * Picks the winner from the slots' current ready state and stored ecpm values, then reports
     * success or a 9902 error.
     */
    private void resolveWinner() {
        boolean regularReady = regularSlot != null && regularSlot.isReady();
        boolean hvReady = highValueSlot != null && highValueSlot.isReady();
        // A missing slot counts as ecpm 0, though only ready slots take part in the comparison.
        int regularEcpm = regularSlot != null ? regularSlot.getEcpmFen() : 0;
        int hvEcpm = highValueSlot != null ? highValueSlot.getEcpmFen() : 0;

        SxwlLog.d("############### [CASE compare] regularReady=" + regularReady
                + " highValueReady=" + hvReady
                + " ###############");

        if (regularReady && hvReady) {
            // Ties go to regular. For example, 500 vs 500 picks regular and 400 vs 600 picks
            // high-value.
            if (regularEcpm >= hvEcpm) {
                SxwlLog.d("############### [CASE compare] regular>=highvalue, regular wins ###############");
                setWinner(regularSlot);
            } else {
                SxwlLog.d("############### [CASE compare] regular<highvalue, highvalue wins ###############");
                setWinner(highValueSlot);
            }
        } else if (regularReady) {
            SxwlLog.d("############### [CASE compare] only regular ready, regular wins ###############");
            setWinner(regularSlot);
        } else if (hvReady) {
            SxwlLog.d("############### [CASE compare] only highvalue ready, highvalue wins ###############");
            setWinner(highValueSlot);
        } else {
            SxwlLog.d("############### [CASE compare] both failed, callback onLoadError ###############");
            // No winner is set on this path, so isReady stays false.
            listener.onLoadError(SxwlError.parseErr("9902", "both ads load failed"), pid);
            return;
        }

        SxwlLog.d("############### [CASE compare] callback onLoadSuccess, pid=" + winnerPlacementId + " ###############");
        // Reports the winner's own placement id, which is the high-value placement id when that
        // slot wins.
        listener.onLoadSuccess(winnerPlacementId);
    }

    /**
     * The three winner fields are written one after another without the lock; readers see each
     * through its volatile field.
     */
    private void setWinner(RewardAdSlot slot) {
        this.winnerAd = slot.getAd();
        this.winnerPlacementId = slot.getPlacementId();
        this.winnerType = slot.getType();
        SxwlLog.d("############### [CASE set-winner] type=" + winnerType + " pid=" + winnerPlacementId + " ###############");
    }

    /**
     * All three winner fields are nulled together, so isReady and the play-callback guard both
     * stop matching.
     */
    private void clearWinner() {
        SxwlLog.d("############### [CASE clear-winner] winnerType=" + winnerType
                + " winnerPlacementId=" + winnerPlacementId + " ###############");
        winnerAd = null;
        winnerPlacementId = null;
        winnerType = null;
    }

    /**
     * Reference identity: only the exact ad object that was set as winner matches.
     */
    private boolean isWinner(WMRewardAd ad) {
        return winnerAd == ad;
    }

    /**
     * Builds the verification result. It starts from the reward flag, lets custom data override
     * the flag and supply an error code and message, forces failure for code "10111", and fills a
     * default code and message when failure has no code.
     */
    private void dispatchReward(AdInfo info, WMRewardInfo rewardInfo) {
        SxwlAdRewardVerify rewardVerify = new SxwlAdRewardVerify();
        rewardVerify.setReward(rewardInfo.isReward());

        String errCode = null;
        String errMsg = null;
        Map<String, Object> customData = rewardInfo.getCustomData();
        if (customData != null && !customData.isEmpty()) {
            if (customData.containsKey("rewardVerify")) {
                // Custom data replaces the flag only when the key is present.
                rewardVerify.setReward((Boolean) customData.get("rewardVerify"));
            }

            Object codeObj = customData.get("errorCode");
            Object msgObj = customData.get("errorMsg");
            if (codeObj != null) {
                // Non-string values are stringified; for example, an Integer 10111 becomes "10111"
                // and so matches the check below.
                errCode = String.valueOf(codeObj);
            }
            if (msgObj != null) {
                errMsg = String.valueOf(msgObj);
            }

            // For example, isReward true with custom data {errorCode=10111} gives a failed result
            // with code "10111" and the errorMsg value, or null if there is none.
            if ("10111".equals(errCode)) {
                rewardVerify.setReward(false);
            }
        }

        // 校验未通过且没有错误码时，使用默认错误码和提示
        if (!rewardVerify.isReward() && (errCode == null || "".equals(errCode))) {
            errCode = "10111";
            errMsg = "奖励校验未通过";
        }

        // On success with no custom data, both the code and the message stay null.
        rewardVerify.setErrCode(errCode);
        rewardVerify.setErrMsg(errMsg);
        // The transaction id comes straight from the reward info.
        listener.onGetRewarded(rewardInfo.getTrans_id(), rewardVerify);
    }

    /**
     * cancel(false) does not interrupt a task that is already running, and a timeout that is
     * already posted still runs, so callbackFired is what actually stops a late resolve.
     */
    private void cancelDelayTimer() {
        if (delayTimer != null) {
            delayTimer.cancel(false);
            delayTimer = null;
        }
    }

    /**
     * Cancels the timer, closes the round and bumps the generation before the slots are destroyed,
     * so in-flight load callbacks and a pending timeout are ignored. Afterwards loadRewardAd
     * reports 9902, because the regular slot is marked destroyed.
     */
    public void destroy() {
        SxwlLog.d("############### [CASE destroy] start ###############");
        cancelDelayTimer();
        synchronized (lock) {
            loading = false;
            regularDone = false;
            highValueDone = false;
            callbackFired = true;
            loadGen++;
            SxwlLog.d("############### [CASE destroy] state reset, loadGen=" + loadGen + " ###############");
        }
        parallelMode = false;
        if (regularSlot != null) {
            regularSlot.destroy();
        }
        if (highValueSlot != null) {
            highValueSlot.destroy();
        }
        winnerAd = null;
        winnerPlacementId = null;
        winnerType = null;
        SxwlLog.d("############### [CASE destroy] done ###############");
    }

    /**
     * regularSlot is set once in the constructor and stays null if construction failed.
     * highValueSlot is created only by a parallel round whose high-value slot is not ready.
     */
    private RewardAdSlot regularSlot;
    private RewardAdSlot highValueSlot;

    /**
     * Written from SDK callbacks and read from show and isReady, hence volatile.
     */
    private volatile WMRewardAd winnerAd;
    private volatile String winnerPlacementId;
    private volatile RewardAdSlot.Type winnerType;

    /**
     * Guards loading, the two done flags and callbackFired, plus most loadGen increments.
     */
    private final Object lock = new Object();
    /**
     * True from a load start until its result is reported, its start fails, a round resolves or
     * destroy runs.
     */
    private boolean loading = false;
    private boolean regularDone;
    private boolean highValueDone;
    /**
     * Set once a parallel round has resolved or been abandoned, so only one resolve happens per
     * round.
     */
    private boolean callbackFired;
    /**
     * Rewritten by each loadRewardAd call that reaches the config check; it decides whether the
     * regular path records ecpm samples.
     */
    private boolean hasHighValueConfig = false;
    /**
     * Read by load callbacks to choose between marking a slot done and reporting the result
     * directly.
     */
    private boolean parallelMode = false;
    /**
     * Holds the current round's timeout, or null once it is cancelled or done.
     */
    private ScheduledFuture<?> delayTimer;

    /**
     * One static daemon thread is shared by every instance. It only waits out delays, and its
     * daemon status means it never keeps the process alive.
     */
    private static final ScheduledExecutorService delayExecutor =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "sxwl-reward-delay");
                    t.setDaemon(true);
                    return t;
                }
            });

    /**
     * Returns null when storage holds no high-value config; otherwise returns the entry for this
     * instance's pid.
     */
    private HighValueConfig.PlacementConfig getPlacementConfig() {
        HighValueConfig hv = SxwlStorage.getInstance().getHighValueConfig();
        if (hv == null) return null;
        return hv.getPlacementConfig(pid);
    }

}
