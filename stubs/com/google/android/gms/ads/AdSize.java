// Stand-in for the Google Mobile Ads SDK: there is no ad network here, so no ad is ever ready.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize e = new AdSize();
}
