package com.pritavik.augment_lib.MVP;

/**
 * Marker of the model side of the MVP split.
 */
public interface IModel {
}
