package com.pritavik.augment_lib.MVP;

/**
 * Presenter holding its view and its model. The view is kept before initModel runs, so a model
 * created there may already use it.
 */
public abstract class BasePresenter<V extends IView, M extends IModel> {

    protected V view;
    protected M model;

    public BasePresenter(V view) {
        this.view = view;
        initModel();
    }

    /**
     * Sets model. A presenter whose model needs more data may leave it null here.
     */
    protected abstract void initModel();
}
