/*
 * Lifecycle callbacks fill the shared fields in order: context at onAttach, presenter at onCreate,
 * root at onCreateView. A subclass may rely on each field only from the following step on.
 */
package com.pritavik.augment_lib.MVP;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.fragmentargs.FragmentArgs;

/**
 * Fragment of the MVP split. Its @Arg fields are injected before initPresenter runs, and root
 * holds the inflated getRootLayoutResourceId() layout.
 */
public abstract class BaseFragment<P extends IViewPresenter> extends Fragment {

    protected View root;
    protected Context context;
    protected P presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for subclasses and their presenters; nothing here clears it on detach.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initPresenter, because a subclass may build its presenter from the
        // injected arguments.
        FragmentArgs.inject(this);
        initPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        root = inflater.inflate(getRootLayoutResourceId(), container, false);
        return root;
    }

    /**
     * Sets presenter.
     */
    protected abstract void initPresenter();

    /**
     * The layout that onCreateView inflates into root.
     */
    @LayoutRes
    protected abstract int getRootLayoutResourceId();
}
