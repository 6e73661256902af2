// Plain stand-in for the Facebook Audience Network AdView (not the real SDK): a grey text banner.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private final String placementId;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public String getPlacementId() {
        return placementId;
    }

    public void loadAd() {
        setText("Facebook banner");
    }

    public void destroy() {
    }
}
