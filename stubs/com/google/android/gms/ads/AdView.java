// Stand-in for the Google Mobile Ads SDK: there is no ad network here, so no ad is ever ready.
// The banner is an empty view, of no size while it holds nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here; the SDK's loadAd throws if the ad size or unit ID was never set.
     */
    public void loadAd(AdRequest request) {
    }
}
