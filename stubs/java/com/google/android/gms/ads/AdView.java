// Plain stand-in for the Google Mobile Ads (AdMob) AdView (not the real SDK): a grey text banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Shows fixed text and takes no AdRequest, unlike the SDK, which fetches an ad.
     */
    public void loadAd() {
        setText("AdMob banner");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
