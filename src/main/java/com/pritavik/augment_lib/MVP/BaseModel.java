package com.pritavik.augment_lib.MVP;

/**
 * Model holding the presenter it reports to, which may be null for a model used on its own.
 */
public class BaseModel<P> {

    protected P presenter;

    public BaseModel(P presenter) {
        this.presenter = presenter;
    }
}
