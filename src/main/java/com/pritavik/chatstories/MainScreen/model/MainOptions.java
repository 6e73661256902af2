package com.pritavik.chatstories.MainScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.Logger.Logger;

/**
 * Options of the main screen, read from its style resource. All are false until set.
 */
public class MainOptions {

    private static Logger logger = new Logger("options");

    public boolean
            show_taps,
            show_likes,
            bigger_overview;

    /**
     * Logs the options; the context is not used for anything else.
     */
    public void dump(Context context){
        logger.dlog("show_taps: " + show_taps
                + ", show_likes: " + show_likes
                + ", bigger_overview: " + bigger_overview);
    }
}
