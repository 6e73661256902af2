/*
 * Sets the model contract for the main screen: it loads the story paths, which may be null when
 * loading fails, and reads the display options.
 */
package com.pritavik.chatstories.MainScreen.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pritavik.augment_lib.MVP.IModel;

public interface IMainScreenModel extends IModel {

    @Nullable
    String[] loadStories(Context context);

    MainOptions getOptions(Context context);

}
