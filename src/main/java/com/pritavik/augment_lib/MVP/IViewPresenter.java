package com.pritavik.augment_lib.MVP;

/**
 * Marker of a presenter as its view sees it.
 */
public interface IViewPresenter {
}
