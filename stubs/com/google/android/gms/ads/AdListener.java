// Stand-in for Google Mobile Ads: the interstitial's callbacks, empty by default.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
