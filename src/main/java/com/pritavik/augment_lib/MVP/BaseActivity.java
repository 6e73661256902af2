package com.pritavik.augment_lib.MVP;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pritavik.libraryblock.SkeletonBlockTemplate.ISkeletonActivity;

/**
 * Activity of the MVP split. The presenter is created before super.onCreate, so it is set when a
 * subclass's onCreate body (or its generated AndroidAnnotations code) runs.
 */
public abstract class BaseActivity<P extends IViewPresenter> extends AppCompatActivity implements ISkeletonActivity {

    protected Context context;
    protected P presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        context = this;
        initPresenter();
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets presenter.
     */
    protected abstract void initPresenter();

    /**
     * The activity itself, for views of the MVP split that declare getContext().
     */
    public Context getContext() {
        return this;
    }
}
