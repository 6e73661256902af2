package com.pritavik.chatstories.AboutScreen.view;

import com.pritavik.augment_lib.MVP.IView;

public interface IAboutScreenView extends IView {

    /**
     * Receives the about text as HTML.
     */
    void dataLoaded(String stringWithHTML);
}
