// Stand-in for the mobi ad SDK (not rebuilt here): one instance per process; init() does nothing.
package com.mobi.sdk;

import android.content.Context;

public class ADSDK {
    private static ADSDK instance;

    public static synchronized ADSDK getInstance(Context context) {
        if (instance == null) {
            instance = new ADSDK();
        }
        return instance;
    }

    public void init() {
    }
}
