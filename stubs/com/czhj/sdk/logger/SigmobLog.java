// Stand-in for the Sigmob SDK's logger (SigmobLog); no registry serves that SDK. Writes to android.util.Log.
package com.czhj.sdk.logger;

import android.util.Log;

public class SigmobLog {
    public static void i(String msg) {
        Log.i("Sigmob", msg);
    }
}
