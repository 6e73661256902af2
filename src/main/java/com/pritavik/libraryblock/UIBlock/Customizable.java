package com.pritavik.libraryblock.UIBlock;

import android.content.Context;

/**
 * A view that takes its look from a style resource.
 */
public interface Customizable {

    /**
     * @param styles_path path of the styles resource, or null for the activity's screen style
     */
    void customize(Context context, String styles_path);
}
