/*
 * Puts an AdMob AdView into a banner place: the constructor creates the view, sets its ad unit and
 * adds it to place, and each lifecycle callback of GeneralBanner is handed on to that view.
 */
package com.pritavik.libraryblock.Ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * AdMob banner of the ad unit, added to place.
 */
public class AdMobBanner extends GeneralBanner {

    private final AdView ad_view;

    public AdMobBanner(Context context, ViewGroup place, String ad_unit) {
        super(place);
        ad_view = new AdView(context);
        ad_view.setAdUnitId(ad_unit);
        place.addView(ad_view);
    }

    @Override
    public void load() {
        ad_view.loadAd();
    }

    @Override
    public void onPause() {
        ad_view.pause();
    }

    @Override
    public void onResume() {
        ad_view.resume();
    }

    @Override
    public void onDestroy() {
        ad_view.destroy();
    }
}
