// Stand-in for the Google Mobile Ads SDK: there is no ad network here, so no ad is ever ready.
// The app overrides these three callbacks; the stand-in never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void d() {
    }
}
