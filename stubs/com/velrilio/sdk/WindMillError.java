// Stand-in for the ad SDK's error type (WindMillError); no registry serves that SDK.
package com.velrilio.sdk;

public class WindMillError {
    public static final int NO_FILL = 1;
    public static final int NOT_READY = 2;
    public static final WindMillError ERROR_AD_ADAPTER_LOAD = new WindMillError(3, "adapter init failed");

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
