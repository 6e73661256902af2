package com.pritavik.augment_lib.MVP;

/**
 * Marker of the view side of the MVP split.
 */
public interface IView {
}
