// Stand-in for Google Mobile Ads' InterstitialAd, which is not served. No ad service is reached:
// an ad is never loaded, so there is never one to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
