package com.pritavik.libraryblock.Ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * A banner of one ad network, shown in its place on the screen. Showing and hiding toggle the
 * place, so a hidden banner takes no room.
 */
public abstract class GeneralBanner {

    protected final ViewGroup place;

    protected GeneralBanner(ViewGroup place) {
        this.place = place;
    }

    /**
     * Requests an ad.
     */
    public abstract void load();

    public void show() {
        place.setVisibility(View.VISIBLE);
    }

    public void hide() {
        place.setVisibility(View.GONE);
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();
}
