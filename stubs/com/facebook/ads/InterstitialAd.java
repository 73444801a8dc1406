// Stand-in for the Facebook Audience Network SDK: there is no ad network here, so no ad is ever ready.
// Loading and showing do nothing, and no listener method is called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        // Always false here; the SDK's method turns true once an ad has loaded.
        return false;
    }

    /** No ad is held, so none is valid. */
    public boolean isAdInvalidated() {
        return true;
    }

    public void show() {
    }
}
