package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;
import android.os.Bundle;

/**
 * What the story screen needs to open a story, passed as intent extras (pack) or fragment
 * arguments. Taps and likes are -1 when unknown.
 */
public class StoryOverviewData
{
    private static final String EXTRA_STORY_PATH    = "EXTRA_STORY_PATH";
    private static final String EXTRA_ONE_STORY_ONLY = "EXTRA_ONE_STORY_ONLY";
    private static final String EXTRA_SHOW_TAPS     = "EXTRA_SHOW_TAPS";
    private static final String EXTRA_SHOW_LIKES    = "EXTRA_SHOW_LIKES";
    private static final String EXTRA_TAPS          = "EXTRA_TAPS";
    private static final String EXTRA_LIKES         = "EXTRA_LIKES";

    public String  story_path;
    public boolean one_story_only;
    public boolean show_taps;
    public boolean show_likes;
    public int     taps  = -1;
    public int     likes = -1;

    /**
     * Reads the prefetched taps and likes of the story.
     */
    public StoryOverviewData(Context context, String story_path, boolean one_story_only,
                             boolean show_taps, boolean show_likes)
    {
        this.story_path = story_path;
        this.one_story_only = one_story_only;
        this.show_taps = show_taps;
        this.show_likes = show_likes;

        StoryOverviewModel model = new StoryOverviewModel(null);
        taps = model.getTaps(context, story_path);
        likes = model.getLikes(context, story_path);
    }

    /**
     * Reads what pack() wrote. A null bundle or a missing story path leaves story_path null.
     */
    public StoryOverviewData(Bundle extras)
    {
        if (extras != null)
        {
            story_path = extras.getString(EXTRA_STORY_PATH);
            one_story_only = extras.getBoolean(EXTRA_ONE_STORY_ONLY, false);
            show_taps = extras.getBoolean(EXTRA_SHOW_TAPS, false);
            show_likes = extras.getBoolean(EXTRA_SHOW_LIKES, false);
            taps = extras.getInt(EXTRA_TAPS, -1);
            likes = extras.getInt(EXTRA_LIKES, -1);
        }
    }

    public Bundle pack()
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_STORY_PATH, story_path);
        bundle.putBoolean(EXTRA_ONE_STORY_ONLY, one_story_only);
        bundle.putBoolean(EXTRA_SHOW_TAPS, show_taps);
        bundle.putBoolean(EXTRA_SHOW_LIKES, show_likes);
        bundle.putInt(EXTRA_TAPS, taps);
        bundle.putInt(EXTRA_LIKES, likes);
        return bundle;
    }
}
