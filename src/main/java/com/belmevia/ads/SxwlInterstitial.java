/*
 * Loads an interstitial ad for the caller's pid and, when a stored high-value config names another
 * placement (hc) for that pid and EcpmTracker allows it, loads a second ad for hc in parallel and
 * keeps the ready one with the higher eCPM as the winner. loadInterstitialAd picks a path: a
 * cached ready winner, loadRegularOnly or loadParallel. SDK callbacks are bound per load with a
 * generation number, so results from an older load are ignored. In parallel mode each finished
 * slot goes through a completion barrier (onSlotDone, checkBothDone), and a delay timer
 * (forceCompare) backs it up; both paths end in compareAndCallback, which sets the winner and
 * reports once. doShow plays the winner, and only the winner's play events reach the listener;
 * closing or a play error clears it so the next load starts again.
 */
package com.belmevia.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belmevia.ads.bean.HighValueConfig;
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
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Interstitial ad wrapper that can load a regular and a high-value ad in parallel
 * and show the one with the higher eCPM.
 * Uses InterstitialAdSlot for slot abstraction.
 *
 * - Slot completion barrier + timeout fallback
 * - Parallel compare + winner selection
 * - Winner guard in listeners (ad object)
 * - Preloaded interstitial / fullscreen instance reuse
 */
public class SxwlInterstitial {

    /**
     * Set in the constructor and replaced by each successful doShow, so the show overload without
     * an activity uses the one shown last.
     */
    private Activity activity;
    private String pid;
    private String userId;
    /**
     * Request options taken from the builder; loadParallel reuses them for a new high-value
     * request, and doShow converts them when no show options are passed. resetOptions replaces
     * them with an empty map.
     */
    private Map<String, Object> options;
    private SxwlSdkInterstitialListener listener;
    /**
     * Guards loading, regularDone, highValueDone and callbackFired, and the loadGen increments
     * made when a load starts or the instance is destroyed.
     */
    private final Object lock = new Object();
    /**
     * True from the start of an SDK load until its outcome is reported; while set, further load
     * requests return without doing anything.
     */
    private boolean loading = false;

    /**
     * Built once in the constructor for pid; loads and isAdUsable depend on it, so a constructor
     * failure leaves the instance unable to load.
     */
    private InterstitialAdSlot regularSlot;
    /**
     * Null until the first parallel load; loadParallel replaces it whenever the previous one is
     * not ready.
     */
    private InterstitialAdSlot highValueSlot;

    /**
     * These fields are volatile because the winner is set and read from SDK callbacks and the
     * caller's thread.
     */
    private volatile WMInterstitialAd winnerAd;
    /**
     * Placement reported to onLoadSuccess and play errors: pid for the regular slot, hc for the
     * high-value one.
     */
    private volatile String winnerPlacementId;
    private volatile InterstitialAdSlot.Type winnerType;

    // Incremented on every load; callbacks carrying an older generation are ignored.
    private volatile int loadGen = 0;

    /**
     * Completion barrier flags for one parallel round: each is set when its slot has finished
     * loading (success or failure) or was already ready at the start.
     */
    private boolean regularDone;
    private boolean highValueDone;
    /**
     * Set by whichever path reports first, the barrier or the timer, so a parallel round gives the
     * listener one result only.
     */
    private boolean callbackFired;
    /**
     * Decides how load callbacks are handled: true routes them into the barrier, false reports
     * them to the listener directly.
     */
    private boolean parallelMode = false;
    /**
     * Controls whether eCPM samples are recorded for a regular-only load; only placements with a
     * high-value config feed EcpmTracker.
     */
    private boolean hasHighValueConfig = false;

    /**
     * Pending timeout of the current parallel round; cancelled when the barrier completes, on a
     * load failure and on destroy.
     */
    private ScheduledFuture<?> delayTimer;
    /**
     * One static daemon thread shared by every instance; it only waits out delays and hands work
     * to the main looper, and as a daemon it does not keep the process alive.
     */
    private static final ScheduledExecutorService delayExecutor =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "sxwl-interstitial-delay");
                t.setDaemon(true);
                return t;
            });

    /**
     * Normal interstitial constructor.
     */
    public SxwlInterstitial(Activity activity, SxwlInterstitialRequest builder, SxwlSdkInterstitialListener listener) {
        // Reuses preloaded ads by default.
        this(activity, builder, listener, true);
    }

    /**
     * @param checkPreload true = reuse preloaded ads, false = always create new
     */
    public SxwlInterstitial(Activity activity, SxwlInterstitialRequest builder,
                            SxwlSdkInterstitialListener listener, boolean checkPreload) {
        // Checked outside the try, so null arguments still throw to the caller and are not
        // swallowed like later failures.
        if (activity == null || builder == null || listener == null) {
            throw new IllegalArgumentException("Invalid null parameters");
        }
        // Exceptions are logged and swallowed. The instance may then be left without a regular
        // slot, and isAdUsable rejects every load with a load error.
        try {
            this.activity = activity;
            this.pid = builder.getPid();
            this.userId = builder.getUserId();
            this.options = builder.getOptions();
            this.listener = listener;

            WMInterstitialAd ad = null;
            SxwlPrevLoad preload = SxwlPrevLoad.instance();
            // A preloaded ad is reused only when pid matches the stored interstitial id, or
            // otherwise the stored fullscreen id; the interstitial id is checked first.
            if (checkPreload) {
                if (pid.equals(preload.getInterstitialId())) {
                    SxwlLog.d("Reusing preloaded interstitial instance");
                    ad = preload.getPrevInterstitialAd();
                } else if (pid.equals(preload.getFullScreenId())) {
                    SxwlLog.d("Reusing preloaded fullscreen instance");
                    ad = preload.getPrevFullScreenAd();
                }
            }
            // A new ad is created when preloading is off, pid matches neither id, or the preload
            // holds no ad.
            if (ad == null) {
                WMInterstitialAdRequest request = new WMInterstitialAdRequest(builder.getPid(),
                        builder.getUserId(), builder.getOptions());
                ad = new WMInterstitialAd(this.activity, request);
                SxwlLog.d("Created new interstitial instance");
            }

            // The ad for pid is wrapped as the REGULAR slot, and later code reaches it only
            // through this slot.
            this.regularSlot = new InterstitialAdSlot(ad, InterstitialAdSlot.Type.REGULAR, pid);
        } catch (Exception e) {
            SxwlLog.e("\u63d2\u5c4f\u521d\u59cb\u5316\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    public void loadInterstitialAd() {
        try {
            SxwlLog.d("############### [Interstitial] loadInterstitialAd start, pid=" + pid
                    + " winnerAd=" + (winnerAd != null)
                    + " winnerReady=" + (winnerAd != null && winnerAd.isReady())
                    + " isLoading=" + loading
                    + " parallelMode=" + parallelMode
                    + " ###############");

            // The constructor swallows its own exceptions, so regularSlot can be null here. Loads
            // on an uninitialised or destroyed instance report load error 9902.
            if (!isAdUsable()) {
                listener.onLoadError(SxwlError.parseErr("9902", "interstitial ad not usable"), pid);
                return;
            }
            // The flag is only read here; loadRegularOnly and loadParallel set it under the lock
            // and check it again.
            synchronized (lock) {
                if (loading) {
                    SxwlLog.d("############### [Interstitial] loadInterstitialAd already loading, skip ###############");
                    return;
                }
            }

            // A winner that is still ready is reported again without loading, for example when
            // load is called twice before show.
            if (winnerAd != null && winnerAd.isReady()) {
                synchronized (lock) { loading = false; }
                parallelMode = false;
                SxwlLog.d("############### [Interstitial][CASE winner-cache] has winner cache, callback directly ###############");
                listener.onLoadSuccess(winnerPlacementId);
                return;
            }
            // An expired winner is dropped so it cannot be shown and a fresh load runs below.
            if (winnerAd != null && !winnerAd.isReady()) {
                SxwlLog.d("############### [Interstitial][CASE winner-expired] winnerAd expired, clear winner ###############");
                clearWinner();
            }

            HighValueConfig.PlacementConfig cfg = getPlacementConfig();
            SxwlLog.d("############### [Interstitial] high value config="
                    + (cfg == null ? "null"
                    : ("hc=" + cfg.getHc() + " times=" + cfg.getTimes()
                    + " mep=" + cfg.getMep() + " delay=" + cfg.getDelay()))
                    + " ###############");

            // A missing config, or one with a null or empty hc, means only the regular ad can
            // load.
            if (cfg == null || cfg.getHc() == null || cfg.getHc().isEmpty()) {
                hasHighValueConfig = false;
                SxwlLog.d("############### [Interstitial][CASE no-config] no high value config, load regular only ###############");
                loadRegularOnly();
                return;
            }

            hasHighValueConfig = true;
            // The tracker gets pid, the configured times, and mep multiplied by 100 as its
            // threshold; for example mep 3 passes 300.
            boolean shouldTrigger = EcpmTracker.getInstance().shouldParallel(pid, cfg.getTimes(), cfg.getMep() * 100);
            SxwlLog.d("############### [Interstitial] shouldParallel=" + shouldTrigger
                    + " times=" + cfg.getTimes() + " ###############");
            if (!shouldTrigger) {
                SxwlLog.d("############### [Interstitial][CASE no-trigger] shouldParallel=false, load regular only ###############");
                loadRegularOnly();
                return;
            }

            SxwlLog.d("############### [Interstitial][CASE parallel] load parallel ###############");
            loadParallel(cfg);
        } catch (Exception e) {
            SxwlLog.e("######\u63d2\u5c4floadInterstitialAd\u5f02\u5e38\uff1a" + e.getMessage());
            try {
                if (listener != null) {
                    listener.onLoadError(SxwlError.parseErr("9902", "loadInterstitialAd exception: " + e.getMessage()), pid);
                }
            } catch (Exception callbackError) {
                SxwlLog.e("######loadInterstitialAd \u56de\u8c03\u5931\u8d25\u5f02\u5e38\uff1a" + callbackError.getMessage());
            }
        }
    }

    /**
     * When the regular slot already holds a ready ad, for example a preloaded one or an earlier
     * load that was never shown, it becomes the winner at once without calling the SDK.
     */
    private void loadRegularOnly() {
        if (regularSlot != null && regularSlot.isReady()) {
            synchronized (lock) { loading = false; }
            parallelMode = false;
            // Moving to a new generation makes callbacks bound to older loads stale, and rebinding
            // with it keeps play events and a later reload of this ad handled.
            int nextGen = ++loadGen;
            bindRegularListener(regularSlot.getAd(), nextGen);
            // The eCPM is read again so the slot and any recorded sample use the ad's current
            // value.
            int ecpm = regularSlot.fetchMaxEcpmFen();
            regularSlot.setLoadSuccess(ecpm);
            if (hasHighValueConfig) {
                SxwlLog.d("############### [Interstitial][CASE regular-reuse] record sample ###############");
                EcpmTracker.getInstance().recordEcpm(pid, ecpm);
            } else {
                SxwlLog.d("############### [Interstitial][CASE regular-reuse] no high value config, skip record ###############");
            }
            setWinner(regularSlot);
            SxwlLog.d("############### [Interstitial][CASE regular-reuse] regular slot ready, as winner ###############");
            listener.onLoadSuccess(pid);
            return;
        }

        // Setting loading and bumping the generation in the same lock block means a second caller
        // sees the load as in progress.
        synchronized (lock) {
            if (loading) {
                SxwlLog.d("############### [Interstitial] loadRegularOnly already loading, skip ###############");
                return;
            }
            loading = true;
            loadGen++;
        }
        parallelMode = false;
        int thisGen = loadGen;
        SxwlLog.d("############### [Interstitial][CASE regular-load] load regular ad only, gen=" + thisGen
                + " regularReady=" + (regularSlot != null && regularSlot.isReady())
                + " ###############");
        try {
            // The listener is bound before loadAd so an early callback carries this generation.
            bindRegularListener(regularSlot.getAd(), thisGen);
            regularSlot.getAd().loadAd();
        } catch (Exception e) {
            SxwlLog.e("######loadRegularOnly \u5f02\u5e38\uff1a" + e.getMessage());
            synchronized (lock) { loading = false; }
            if (listener != null) {
                listener.onLoadError(SxwlError.parseErr("9902", "loadRegularOnly exception: " + e.getMessage()), pid);
            }
        }
    }

    private void loadParallel(HighValueConfig.PlacementConfig cfg) {
        synchronized (lock) {
            if (loading) {
                SxwlLog.d("############### [Interstitial] loadParallel already loading, skip ###############");
                return;
            }
            loading = true;
            // A slot that is already ready counts as done, so the barrier waits only for the slots
            // that really load; when both are ready the checkBothDone call at the end completes
            // the round at once.
            regularDone = (regularSlot != null && regularSlot.isReady());
            highValueDone = (highValueSlot != null && highValueSlot.isReady());
            callbackFired = false;
            loadGen++;
        }
        parallelMode = true;

        int thisGen = loadGen;
        SxwlLog.d("############### [Interstitial][CASE parallel-start] loadParallel gen=" + thisGen
                + " regularDone=" + regularDone + " highValueDone=" + highValueDone
                + " ###############");

        try {
            // Reused slots get their eCPM refreshed so compareAndCallback compares current values;
            // a failure here is only logged and the load goes on.
            if (regularDone && regularSlot != null) {
                int ecpm = regularSlot.fetchMaxEcpmFen();
                regularSlot.setLoadSuccess(ecpm);
                SxwlLog.d("############### [Interstitial] regular reused, refresh ecpm ###############");
            }
            if (highValueDone && highValueSlot != null) {
                int ecpm = highValueSlot.fetchMaxEcpmFen();
                highValueSlot.setLoadSuccess(ecpm);
                SxwlLog.d("############### [Interstitial] high value reused, refresh ecpm ###############");
            }
        } catch (Exception e) {
            SxwlLog.e("######loadParallel refresh ecpm \u5f02\u5e38\uff1a" + e.getMessage());
        }

        try {
            SxwlLog.d("############### [Interstitial] load ad parallel, hc=" + cfg.getHc()
                    + " delay=" + cfg.getDelay() + "s ###############");
            // A delay of 0 or less falls back to 10 seconds; for example delay 0 waits 10s and
            // delay 5 waits 5s.
            int delaySec = cfg.getDelay();
            if (delaySec <= 0) {
                SxwlLog.d("############### [Interstitial] delay<=0, use default 10s ###############");
                delaySec = 10;
            }
            // Cancelling the stored timer first keeps a timer from an earlier round from firing a
            // compare for this one.
            cancelDelayTimer();
            // The timer is the fallback for the completion barrier. If both slots have not
            // reported within delaySec, forceCompare picks a winner from whatever is ready. The
            // shared delay thread only posts it to the main looper, so the listener gets
            // onLoadSuccess or onLoadError on the main thread, as the load callbacks do.
            delayTimer = delayExecutor.schedule(
                    new Runnable() {
                        @Override
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(SxwlInterstitial.this::forceCompare);
                        }
                    },
                    delaySec,
                    TimeUnit.SECONDS);
            SxwlLog.d("############### [Interstitial] delay timer scheduled, " + delaySec + "s ###############");

            // A reused regular ad is not loaded again, but its listener is rebound so its play
            // events and any later callback use this generation.
            if (!regularDone) {
                SxwlLog.d("############### [Interstitial][CASE parallel-regular] load regular ad ###############");
                bindRegularListener(regularSlot.getAd(), thisGen);
                regularSlot.getAd().loadAd();
            } else {
                SxwlLog.d("############### [Interstitial][CASE parallel-regular-reuse] regular reused, rebind listener ###############");
                bindRegularListener(regularSlot.getAd(), thisGen);
            }

            // A high-value slot that is not ready is destroyed and replaced with a new ad for hc,
            // built from this instance's userId and options.
            if (!highValueDone) {
                SxwlLog.d("############### [Interstitial][CASE parallel-highvalue] load high value ad ###############");
                if (highValueSlot != null) {
                    try { highValueSlot.destroy(); } catch (Exception e) {
                        SxwlLog.e("destroy old highValueSlot error: " + e.getMessage());
                    }
                    highValueSlot = null;
                }
                WMInterstitialAdRequest hcReq = new WMInterstitialAdRequest(cfg.getHc(), userId, options);
                WMInterstitialAd hcAd = new WMInterstitialAd(activity, hcReq);
                highValueSlot = new InterstitialAdSlot(hcAd, InterstitialAdSlot.Type.HIGH_VALUE, cfg.getHc());
                // Bound before loadAd so the first callback already carries this generation.
                bindHighValueListener(hcAd, thisGen);
                hcAd.loadAd();
            } else {
                SxwlLog.d("############### [Interstitial][CASE parallel-highvalue-reuse] high value reused, rebind listener ###############");
                bindHighValueListener(highValueSlot.getAd(), thisGen);
            }

            // Needed when both slots were reused: no load callback will follow, so the barrier has
            // to be checked here.
            checkBothDone();
        } catch (Exception e) {
            SxwlLog.e("######loadParallel \u5f02\u5e38\uff1a" + e.getMessage());
            // callbackFired is set so that later slot callbacks reaching checkBothDone, or a timer
            // that has not been cancelled, report nothing after this error.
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
     * Play events are forwarded only while this ad is the winner, so a losing ad never reaches the
     * listener. Load events are ignored unless they carry the current generation.
     */
    private void bindRegularListener(final WMInterstitialAd ad, final int gen) {
        ad.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override public void onInterstitialAdPlayStart(AdInfo info) {
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB regular-play-start] forward ###############"); listener.onPlayStart(); }
            }
            @Override public void onInterstitialAdPlayEnd(AdInfo info) {
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB regular-play-end] forward ###############"); listener.onPlayEnd(); }
            }
            @Override public void onInterstitialAdPlayError(WindMillError error, String pid) {
                // The winner is cleared after the error is forwarded, so isReady turns false and
                // the next load does not return this ad from cache.
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB regular-play-error] forward, clear winner, code=" + error.getErrorCode() + " msg=" + error.getMessage() + " ###############"); listener.onPlayError(SxwlError.parseErr("9903", error.getMessage()), pid); clearWinner(); }
            }
            @Override public void onInterstitialAdClicked(AdInfo info) {
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB regular-clicked] forward ###############"); listener.onClicked(); }
            }
            @Override public void onInterstitialAdClosed(AdInfo info) {
                // Clearing the winner on close makes the next loadInterstitialAd load a new ad
                // instead of reporting the one just shown.
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB regular-closed] forward, clear winner ###############"); listener.onClosed(); clearWinner(); }
            }

            @Override
            public void onInterstitialAdLoadSuccess(String pid) {
                SxwlLog.d("############### [Interstitial][CB regular-load-success] pid=" + pid + " gen=" + gen + " vs " + loadGen + " parallelMode=" + parallelMode + " ###############");
                if (gen != loadGen) { SxwlLog.d("############### [Interstitial][CB regular-load-success] gen mismatch, ignore ###############"); return; }
                // In parallel mode the regular result always records a sample, then waits at the
                // barrier instead of reporting.
                if (parallelMode) {
                    int ecpm = regularSlot.fetchMaxEcpmFen();
                    regularSlot.setLoadSuccess(ecpm);
                    SxwlLog.d("############### [Interstitial][CB regular-load-success] parallelMode=true, record sample ###############");
                    EcpmTracker.getInstance().recordEcpm(SxwlInterstitial.this.pid, ecpm);
                    onSlotDone(InterstitialAdSlot.Type.REGULAR);
                } else {
                    int ecpm = regularSlot.fetchMaxEcpmFen();
                    regularSlot.setLoadSuccess(ecpm);
                    if (hasHighValueConfig) {
                        SxwlLog.d("############### [Interstitial][CB regular-load-success] parallelMode=false, record sample + set winner ###############");
                        EcpmTracker.getInstance().recordEcpm(SxwlInterstitial.this.pid, ecpm);
                    } else {
                        SxwlLog.d("############### [Interstitial][CB regular-load-success] parallelMode=false, no high value config, set winner ###############");
                    }
                    synchronized (lock) { loading = false; }
                    setWinner(regularSlot);
                    // SxwlInterstitial.this.pid is needed because the callback parameter pid
                    // shadows the field.
                    listener.onLoadSuccess(SxwlInterstitial.this.pid);
                }
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError error, String pid) {
                SxwlLog.d("############### [Interstitial][CB regular-load-error] pid=" + pid + " gen=" + gen + " vs " + loadGen + " code=" + error.getErrorCode() + " msg=" + error.getMessage() + " parallelMode=" + parallelMode + " ###############");
                if (gen != loadGen) { SxwlLog.d("############### [Interstitial][CB regular-load-error] gen mismatch, ignore ###############"); return; }
                // Marking the slot failed makes compareAndCallback treat it as not ready.
                regularSlot.setLoadFailed();
                if (parallelMode) {
                    SxwlLog.d("############### [Interstitial][CB regular-load-error] parallelMode=true, onSlotLoadDone ###############");
                    onSlotDone(InterstitialAdSlot.Type.REGULAR);
                } else {
                    SxwlLog.d("############### [Interstitial][CB regular-load-error] parallelMode=false, callback onLoadError ###############");
                    synchronized (lock) { loading = false; }
                    // Unlike the success path, the error reports the placement id passed in by the
                    // SDK.
                    listener.onLoadError(SxwlError.parseErr("9902", error.getMessage()), pid);
                }
            }
        });
    }

    /**
     * Same routing as the regular listener, except that high-value results never record an eCPM
     * sample.
     */
    private void bindHighValueListener(final WMInterstitialAd ad, final int gen) {
        ad.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override public void onInterstitialAdPlayStart(AdInfo info) {
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB highvalue-play-start] forward ###############"); listener.onPlayStart(); }
            }
            @Override public void onInterstitialAdPlayEnd(AdInfo info) {
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB highvalue-play-end] forward ###############"); listener.onPlayEnd(); }
            }
            @Override public void onInterstitialAdPlayError(WindMillError error, String pid) {
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB highvalue-play-error] forward, clear winner, code=" + error.getErrorCode() + " msg=" + error.getMessage() + " ###############"); listener.onPlayError(SxwlError.parseErr("9903", error.getMessage()), pid); clearWinner(); }
            }
            @Override public void onInterstitialAdClicked(AdInfo info) {
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB highvalue-clicked] forward ###############"); listener.onClicked(); }
            }
            @Override public void onInterstitialAdClosed(AdInfo info) {
                if (isWinner(ad)) { SxwlLog.d("############### [Interstitial][CB highvalue-closed] forward, clear winner ###############"); listener.onClosed(); clearWinner(); }
            }

            @Override
            public void onInterstitialAdLoadSuccess(String pid) {
                SxwlLog.d("############### [Interstitial][CB highvalue-load-success] pid=" + pid + " gen=" + gen + " vs " + loadGen + " parallelMode=" + parallelMode + " ###############");
                if (gen != loadGen) { SxwlLog.d("############### [Interstitial][CB highvalue-load-success] gen mismatch, ignore ###############"); return; }
                // Reads highValueSlot when the callback arrives, so it relies on the field still
                // holding the slot for this generation; loadParallel only replaces it when
                // starting a new generation.
                int ecpm = highValueSlot.fetchMaxEcpmFen();
                highValueSlot.setLoadSuccess(ecpm);
                SxwlLog.d("############### [Interstitial][CB highvalue-load-success] parallelMode=" + parallelMode + " ###############");

                if (parallelMode) {
                    // 并行模式：高价插屏不记录样本，只标记完成
                    SxwlLog.d("############### [Interstitial][CB highvalue-load-success] parallelMode=true, onSlotLoadDone ###############");
                    onSlotDone(InterstitialAdSlot.Type.HIGH_VALUE);
                } else {
                    // 非并行模式：高价插屏直接作为赢家，回调 onLoadSuccess
                    SxwlLog.d("############### [Interstitial][CB highvalue-load-success] parallelMode=false, fallback set winner ###############");
                    synchronized (lock) { loading = false; }
                    setWinner(highValueSlot);
                    // Reports the hc placement id, not pid.
                    listener.onLoadSuccess(highValueSlot.getPlacementId());
                }
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError error, String pid) {
                SxwlLog.d("############### [Interstitial][CB highvalue-load-error] pid=" + pid + " gen=" + gen + " vs " + loadGen + " code=" + error.getErrorCode() + " msg=" + error.getMessage() + " parallelMode=" + parallelMode + " ###############");
                if (gen != loadGen) { SxwlLog.d("############### [Interstitial][CB highvalue-load-error] gen mismatch, ignore ###############"); return; }
                // A failed high-value slot is seen as not ready, so the regular slot wins if it is
                // ready.
                highValueSlot.setLoadFailed();
                if (parallelMode) {
                    SxwlLog.d("############### [Interstitial][CB highvalue-load-error] parallelMode=true, onSlotLoadDone ###############");
                    onSlotDone(InterstitialAdSlot.Type.HIGH_VALUE);
                } else {
                    // 非并行模式：直接回调 onLoadError
                    SxwlLog.d("############### [Interstitial][CB highvalue-load-error] parallelMode=false, callback onLoadError ###############");
                    synchronized (lock) { loading = false; }
                    listener.onLoadError(SxwlError.parseErr("9902", error.getMessage()), pid);
                }
            }
        });
    }

    /**
     * Marks one slot finished under the lock, then rechecks the barrier; checkBothDone takes the
     * same lock again, which Java's monitors allow.
     */
    private void onSlotDone(InterstitialAdSlot.Type type) {
        synchronized (lock) {
            if (type == InterstitialAdSlot.Type.REGULAR) regularDone = true;
            else highValueDone = true;
            SxwlLog.d("############### [Interstitial][CASE slot-done] type=" + type + " regularDone=" + regularDone + " highValueDone=" + highValueDone + " callbackFired=" + callbackFired + " ###############");
        }
        checkBothDone();
    }

    /**
     * Reports only when both slots are done and no result has gone out for this round yet.
     */
    private void checkBothDone() {
        synchronized (lock) {
            if (!regularDone || !highValueDone) {
                SxwlLog.d("############### [Interstitial][CASE not-both-done] not both done, wait ###############");
                return;
            }
            // callbackFired makes the barrier and the timer exclusive: for example, if the timer
            // fires at 10s with only the regular slot done, a high-value result at 12s sets
            // highValueDone but regularDone was already reset, so nothing is reported again.
            if (callbackFired) { SxwlLog.d("############### [Interstitial][CASE callback-already-fired] callbackFired=true, skip ###############"); return; }
            callbackFired = true;
            // Resetting the flags and loading here lets the next load start, while the reported
            // result is still being computed.
            regularDone = false;
            highValueDone = false;
            loading = false;
            SxwlLog.d("############### [Interstitial][CASE both-done] both done, compare ###############");
        }
        // The timer and the compare run outside the lock, so listener code is not called while
        // holding it.
        cancelDelayTimer();
        compareAndCallback();
    }

    // Runs when the delay timer expires before both slots finished loading.
    private void forceCompare() {
        // Posted to the main looper, so it runs on the main thread; it gives up if the barrier, a
        // load failure or destroy already claimed the round.
        synchronized (lock) {
            if (callbackFired) { SxwlLog.d("############### [Interstitial][CASE delay-timeout] callbackFired=true, skip ###############"); return; }
            // A slot that finishes after this still records its result on the slot, so a later
            // parallel load counts it as done from the start.
            callbackFired = true;
            regularDone = false;
            highValueDone = false;
            loading = false;
            SxwlLog.d("############### [Interstitial][CASE delay-timeout] force compare ###############");
        }
        cancelDelayTimer();
        compareAndCallback();
    }

    private void cancelDelayTimer() {
        if (delayTimer != null) { delayTimer.cancel(false); delayTimer = null; }
    }

    /**
     * Picks from whatever is ready: ties go to the regular slot, for example 500 vs 500 picks
     * regular and 300 vs 450 picks high value. If neither is ready, it reports load error 9902 and
     * sets no winner.
     */
    private void compareAndCallback() {
        boolean regReady = regularSlot != null && regularSlot.isReady();
        boolean hcReady = highValueSlot != null && highValueSlot.isReady();
        // eCPM values are read for both slots but only compared when both are ready.
        int regEcpm = regularSlot != null ? regularSlot.getEcpmFen() : 0;
        int hcEcpm = highValueSlot != null ? highValueSlot.getEcpmFen() : 0;

        SxwlLog.d("############### [Interstitial][CASE compare] regularReady=" + regReady + " highValueReady=" + hcReady + " ###############");

        if (regReady && hcReady) {
            if (regEcpm >= hcEcpm) {
                SxwlLog.d("############### [Interstitial][CASE compare] regular>=highvalue, regular wins ###############");
                setWinner(regularSlot);
            } else {
                SxwlLog.d("############### [Interstitial][CASE compare] regular<highvalue, highvalue wins ###############");
                setWinner(highValueSlot);
            }
        } else if (regReady) {
            SxwlLog.d("############### [Interstitial][CASE compare] only regular ready, regular wins ###############");
            setWinner(regularSlot);
        } else if (hcReady) {
            SxwlLog.d("############### [Interstitial][CASE compare] only highvalue ready, highvalue wins ###############");
            setWinner(highValueSlot);
        } else {
            SxwlLog.d("############### [Interstitial][CASE compare] both failed, callback onLoadError ###############");
            listener.onLoadError(SxwlError.parseErr("9902", "both ads load failed"), pid);
            return;
        }

        SxwlLog.d("############### [Interstitial][CASE compare] callback onLoadSuccess, pid=" + winnerPlacementId + " ###############");
        // Reports pid or hc, depending on which slot won.
        listener.onLoadSuccess(winnerPlacementId);
    }

    /**
     * The winner's ad instance is what isWinner compares by identity and what isReady and doShow
     * use.
     */
    private void setWinner(InterstitialAdSlot slot) {
        this.winnerAd = slot.getAd();
        this.winnerPlacementId = slot.getPlacementId();
        this.winnerType = slot.getType();
        SxwlLog.d("############### [Interstitial][CASE set-winner] type=" + winnerType + " pid=" + winnerPlacementId + " ###############");
    }

    /**
     * Only the winner reference is cleared; the slots keep their ads, so a ready slot can still be
     * reused by a later load.
     */
    private void clearWinner() {
        SxwlLog.d("############### [Interstitial][CASE clear-winner] winnerType=" + winnerType + " winnerPlacementId=" + winnerPlacementId + " ###############");
        this.winnerAd = null;
        this.winnerPlacementId = null;
        this.winnerType = null;
    }

    /**
     * Compares by reference, so each slot's own ad instance gates its own callbacks.
     */
    private boolean isWinner(WMInterstitialAd ad) { return winnerAd == ad; }

    /**
     * Uses the activity from the constructor or from the last successful show.
     */
    public void show(HashMap<String, String> options) { doShow(activity, options); }
    public void show(Activity ctx, HashMap<String, String> options) { doShow(ctx, options); }

    /**
     * The winner must exist and be ready, and the activity must be usable; otherwise the listener
     * gets play error 9903 and the winner is cleared so the next load starts over.
     */
    private void doShow(Activity ctx, HashMap<String, String> options) {
        try {
            SxwlLog.d("############### [Interstitial][CASE show] start, winnerAd=" + (winnerAd != null)
                    + " winnerReady=" + (winnerAd != null && winnerAd.isReady())
                    + " winnerType=" + winnerType + " winnerPid=" + winnerPlacementId + " ###############");

            if (winnerAd == null || !winnerAd.isReady()) {
                SxwlLog.e("############### [Interstitial][CASE show-error] winnerAd not ready ###############");
                if (listener != null) {
                    listener.onPlayError(SxwlError.parseErr("9903", "winnerAd not ready"), winnerPlacementId);
                }
                clearWinner();
                return;
            }
            if (ctx == null || ctx.isFinishing()) {
                SxwlLog.e("############### [Interstitial][CASE show-error] invalid activity context ###############");
                if (listener != null) {
                    listener.onPlayError(SxwlError.parseErr("9903", "invalid activity context"), winnerPlacementId);
                }
                clearWinner();
                return;
            }
            // Stored before showing, so a later show without an activity uses this one.
            this.activity = ctx;
            HashMap<String, String> showOptions = options;
            // Only a null map falls back to the request options; an empty map is passed as is. For
            // example request options {k: 3} become show options {k: "3"}.
            if (showOptions == null) {
                showOptions = new HashMap<>();
                Map<String, Object> requestOptions = this.options;
                if (requestOptions != null && !requestOptions.isEmpty()) {
                    showOptions.putAll(toStringMap(this.options));
                }
            }
            winnerAd.show(activity, showOptions);
            SxwlLog.d("############### [Interstitial][CASE show-success] show called, winnerType=" + winnerType + " ###############");
        } catch (Exception e) {
            SxwlLog.e("######\u63d2\u5c4fshow\u5f02\u5e38\uff1a" + e.getMessage());
            // The placement is saved first because clearWinner nulls winnerPlacementId before the
            // listener is called.
            String failedPlacementId = winnerPlacementId;
            clearWinner();
            if (listener != null) {
                listener.onPlayError(SxwlError.parseErr("9903", "show exception: " + e.getMessage()), failedPlacementId);
            }
        }
    }

    /**
     * Entries with null values are dropped and other values become strings through String.valueOf.
     */
    private HashMap<String, String> toStringMap(Map<String, Object> source) {
        HashMap<String, String> map = new HashMap<>();
        if (source == null) return map;
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                map.put(entry.getKey(), String.valueOf(value));
            }
        }
        return map;
    }

    /**
     * The timer is cancelled, callbackFired is set and the generation moves on, so in-flight load
     * callbacks and a compare already posted to the main looper do nothing afterwards.
     */
    public void destroy() {
        SxwlLog.d("############### [Interstitial][CASE destroy] start ###############");
        cancelDelayTimer();
        synchronized (lock) {
            loading = false;
            regularDone = false;
            highValueDone = false;
            callbackFired = true;
            loadGen++;
            SxwlLog.d("############### [Interstitial][CASE destroy] state reset, loadGen=" + loadGen + " ###############");
        }
        parallelMode = false;
        // Both slots are destroyed; if the regular slot then reports isDestroyed, isAdUsable
        // rejects later loads with 9902.
        if (regularSlot != null) regularSlot.destroy();
        if (highValueSlot != null) highValueSlot.destroy();
        winnerAd = null;
        winnerPlacementId = null;
        winnerType = null;
        SxwlLog.d("############### [Interstitial][CASE destroy] done ###############");
    }

    /**
     * Reflects only a held winner that the SDK still reports ready, not whether a load is running.
     */
    public boolean isReady() { return winnerAd != null && winnerAd.isReady(); }

    /**
     * Listeners bound earlier read this field when they fire, so the new listener also gets events
     * from loads already in progress.
     */
    public void refreshInterstitialListener(SxwlSdkInterstitialListener listener) { this.listener = listener; }

    public void resetOptions() {
        // This clears the options on both ads' requests and the ones taken from the builder, which
        // a new high-value request and doShow without show options use.
        options = new HashMap<>();
        if (regularSlot != null && regularSlot.getAd() != null) regularSlot.getAd().getRequest().setOptions(new HashMap<>());
        if (highValueSlot != null && highValueSlot.getAd() != null) highValueSlot.getAd().getRequest().setOptions(new HashMap<>());
    }

    /**
     * Returns null when no high-value config is stored; the caller treats that as having no
     * high-value placement.
     */
    private HighValueConfig.PlacementConfig getPlacementConfig() {
        HighValueConfig config = SxwlStorage.getInstance().getHighValueConfig();
        if (config == null) return null;
        return config.getPlacementConfig(pid);
    }

    /**
     * Checked only when a load starts; show relies on the winner check instead.
     */
    private boolean isAdUsable() {
        if (regularSlot == null || regularSlot.getAd() == null) {
            SxwlLog.max("not init interstitial ad");
            return false;
        }
        if (regularSlot.isDestroyed()) {
            SxwlLog.max("interstitial ad already destroyed");
            return false;
        }
        return true;
    }
}
