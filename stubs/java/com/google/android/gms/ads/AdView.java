// Stand-in for the AdMob SDK's banner AdView: an empty frame that, like an unfilled banner, takes no room.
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

    /**
     * Size and unit id are ignored here; the SDK keeps them and needs both set before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Banners are not filled here, and the app sets no listener on them, so nothing changes. */
    public void loadAd(AdRequest adRequest) {
    }
}
