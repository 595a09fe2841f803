// Stand-in for the MoPub SDK (not rebuilt here): initialisation and lifecycle calls do nothing.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
