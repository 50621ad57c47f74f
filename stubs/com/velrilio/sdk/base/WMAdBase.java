// Stand-in for the part the ad SDK's ad objects share; no registry serves that SDK, so ads fill from a table:
// system property ad.fill = "placementId:ecpmFen,...", read at load time. Every answer is posted to the main looper.
package com.velrilio.sdk.base;

import android.os.Handler;
import android.os.Looper;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

public abstract class WMAdBase<R extends WMAdRequest> {
    protected final R request;
    protected AdInfo adInfo;
    private boolean ready;
    private boolean destroyed;

    protected WMAdBase(R request) {
        this.request = request;
    }

    // Called with null when the placement filled, else with the error.
    protected abstract void loaded(WindMillError error);

    public R getRequest() {
        return request;
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
        destroyed = true;
    }

    public List<AdInfo> checkValidAdCaches() {
        return ready ? List.of(adInfo) : List.of();
    }

    protected String pid() {
        return request.getPlacementId();
    }

    protected static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    protected void load() {
        post(() -> {
            if (destroyed) return;
            String ecpm = null;
            for (String entry : System.getProperty("ad.fill", "").split(",")) {
                String[] kv = entry.trim().split(":");
                if (kv.length == 2 && kv[0].equals(pid())) ecpm = kv[1].trim();
            }
            WMLogUtil.d("load " + pid() + " ecpm=" + ecpm);
            if (ecpm == null) {
                loaded(new WindMillError(WindMillError.NO_FILL, "no fill for placement " + pid()));
                return;
            }
            adInfo = new AdInfo(ecpm);
            ready = true;
            loaded(null);
        });
    }

    // A shown ad is used up: returns the ad to play, or null when none was ready.
    protected AdInfo take() {
        AdInfo info = ready ? adInfo : null;
        ready = false;
        return info;
    }

    protected WindMillError notReady() {
        return new WindMillError(WindMillError.NOT_READY, "ad not ready: " + pid());
    }
}
