package com.pritavik.libraryblock.AccessBlock;

/**
 * Attribute keys of the style and data JSON.
 */
public final class DataScheme {

    public enum TYPE {
        VIDEO("video"),
        IMAGE("image"),
        IMAGE_WIDE("image_wide"),
        COLOR("color"),
        OVERLAY("overlay"),
        GRADIENT("gradient"),
        SHAPE("shape"),
        OPACITY("opacity"),
        SCALE_TYPE("scale_type");

        private final String key;

        TYPE(String key) {
            this.key = key;
        }

        /**
         * The JSON key, e.g. "video".
         */
        @Override
        public String toString() {
            return key;
        }
    }

    private DataScheme() {
    }
}
