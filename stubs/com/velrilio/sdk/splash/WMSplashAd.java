// Stand-in for the ad SDK's splash ad (WMSplashAd); no registry serves that SDK.
// Shown as a plain text view with the app's title and description over the container.
package com.velrilio.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdBase;
import com.velrilio.sdk.models.AdInfo;

public class WMSplashAd extends WMAdBase<WMSplashAdRequest> {
    private final Activity activity;
    private final WMSplashAdListener listener;
    private ViewGroup showOnLoad;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        super(request);
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAdOnly() {
        loadAdAndShow(null);
    }

    public void loadAdAndShow(ViewGroup container) {
        showOnLoad = container;
        load();
    }

    @Override
    protected void loaded(WindMillError error) {
        if (error != null) {
            listener.onSplashAdFailToLoad(error, pid());
            return;
        }
        listener.onSplashAdSuccessLoad(pid());
        if (showOnLoad != null) showAd(showOnLoad);
    }

    public void showAd(ViewGroup container) {
        AdInfo info = take();
        if (info == null) {
            post(() -> listener.onSplashAdFailToPresent(notReady(), pid()));
            return;
        }
        TextView view = new TextView(activity);
        view.setText(request.appTitle + "\n" + request.appDesc);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        post(() -> {
            listener.onSplashAdSuccessPresent(info);
            // The splash ends on its own; with auto-hide disabled the app removes the view itself.
            post(() -> {
                if (!request.disableAutoHideAd) container.removeView(view);
                listener.onSplashClosed(info, null);
            });
        });
    }
}
