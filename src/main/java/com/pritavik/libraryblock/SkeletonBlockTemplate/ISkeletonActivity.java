package com.pritavik.libraryblock.SkeletonBlockTemplate;

/**
 * An activity whose views take their look from a screen style resource.
 */
public interface ISkeletonActivity {

    /**
     * Path of this screen's style resource, e.g. "resources/styles/main_screen".
     */
    String getScreenStyleResourceName();
}
