package com.pritavik.libraryblock.AccessBlock;

import com.pritavik.libraryblock.SkeletonBlockTemplate.ISkeletonActivity;

/**
 * Names one resource of the app's data: a path (the asset file path + ".json") and, optionally,
 * one entry of the file's top object. Every setter returns this, so calls chain.
 */
public class ResourceIDBuilder {

    private static final String GAME = "resources/game";
    private static final String DATA = "resources/data";

    private String path;
    private String entry;

    /**
     * Game settings: app_id, game_name, contact_email, privacy_policy_link, whitelabel.
     */
    public ResourceIDBuilder game() {
        return path(GAME);
    }

    /**
     * The list of story ids.
     */
    public ResourceIDBuilder data() {
        return path(DATA);
    }

    /**
     * The style of the activity's screen.
     */
    public ResourceIDBuilder screen(ISkeletonActivity activity) {
        return path(activity.getScreenStyleResourceName());
    }

    public ResourceIDBuilder path(String path) {
        this.path = path;
        return this;
    }

    /**
     * Narrows the resource to the member name of its top object.
     */
    public ResourceIDBuilder entry(String name) {
        this.entry = name;
        return this;
    }

    public String getPath() {
        return path;
    }

    /**
     * Null when the whole file is meant.
     */
    public String getEntry() {
        return entry;
    }
}
