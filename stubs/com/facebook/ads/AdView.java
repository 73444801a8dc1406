// Stand-in for the Facebook Audience Network SDK: there is no ad network here, so no ad is ever ready.
// The banner is an empty view, of no size while it holds nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void loadAd() {
    }

    /**
     * The listener is dropped; the SDK calls it back, but this never does.
     */
    public void setAdListener(AdListener listener) {
    }
}
