// Stand-in for the Mercury ad network SDK's set-up (MercuryAD); no registry serves that SDK.
// Keeps what the adapter gives it so it can be read back.
package com.mercury.sdk.core.config;

import android.content.Context;
import android.util.Log;

public class MercuryAD {
    private static String appId;
    private static String apiKey;
    private static MercuryPrivacyController privacyController;
    private static boolean debug;

    public static String getVersion() {
        return "stand-in";
    }

    public static void setMercuryPrivacyCustomController(MercuryPrivacyController controller) {
        privacyController = controller;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void initSDK(Context context, String appId, String apiKey) {
        MercuryAD.appId = appId;
        MercuryAD.apiKey = apiKey;
        if (debug) Log.d("MercuryAD", "initSDK " + appId);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static MercuryPrivacyController getPrivacyController() {
        return privacyController;
    }
}
