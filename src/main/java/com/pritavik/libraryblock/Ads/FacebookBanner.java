package com.pritavik.libraryblock.Ads;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

/**
 * Facebook banner of the placement, added to place with the given width.
 */
public class FacebookBanner extends GeneralBanner {

    private final AdView ad_view;

    /**
     * @param width banner width in pixels
     */
    public FacebookBanner(Context context, ViewGroup place, String placement, float width) {
        super(place);
        ad_view = new AdView(context, placement);
        place.addView(ad_view, new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void load() {
        ad_view.loadAd();
    }

    /**
     * The Facebook view has no pause.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        ad_view.destroy();
    }
}
