package com.pritavik.chatstories.MainScreen.view;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;

public interface IBottomBarView extends IView {

    /**
     * Null while the fragment is detached.
     */
    Context getContext();
}
