/*
 * Keeps per-story tap and like state in Prefs, under keys made of a prefix plus the story uid read
 * from the story's info resource. One group of keys holds totals fetched from the server;
 * InitAdsExtraKeysReceiver writes them and the presenter reads them back. The other group holds
 * local pending state, taps not yet sent and the user's like or dislike, which SendStatsService
 * reads and clears. Instance methods serve the overview presenter; the static ones are shared with
 * those other classes.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.BaseModel;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryOverviewModelPresenter;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

public class StoryOverviewModel extends BaseModel<IStoryOverviewModelPresenter> implements IStoryOverviewModel
{
    /**
     * Each key is this prefix followed by the uid; for example, uid "s1" gives
     * KEY_PREFETCHED_TAPS_FOR_STORY_UID_s1.
     */
    private static final String KEY_PREFETCHED_TAPS_FOR_STORY_UID_      = "KEY_PREFETCHED_TAPS_FOR_STORY_UID_";
    private static final String KEY_PREFETCHED_LIKES_FOR_STORY_UID_     = "KEY_PREFETCHED_LIKES_FOR_STORY_UID_";
    private static final String KEY_TAPS_TO_SEND_FOR_STORY_UID_         = "KEY_TAPS_TO_SEND_FOR_STORY_UID_";
    private static final String KEY_IS_LIKED_STORY_UID_                 = "KEY_IS_LIKED_STORY_UID_";
    private static final String KEY_IS_DISLIKED_STORY_UID_              = "KEY_IS_DISLIKED_STORY_UID_";
    /**
     * Set once a like or dislike has been reported; after that, no like status for the uid is sent
     * again.
     */
    private static final String KEY_LIKE_OR_DISLIKE_SENT_FOR_STORY_UID_ = "KEY_LIKE_OR_DISLIKE_SENT_FOR_STORY_UID_";

    public StoryOverviewModel(IStoryOverviewModelPresenter presenter)
    {
        super(presenter);
    }

    @Override
    public void fetchTapsAndLikes(Context context, String story_path)
    {
        // Reads the stored totals and hands them straight to the presenter; each value is -1 when
        // the uid cannot be read.
        presenter.tapsAndLikesFetched(getTaps(context, story_path), getLikes(context, story_path));
    }

    @Override
    public StoryOverviewInfo getInfo(Context context, String story_path)
    {
        StoryOverviewInfo info = new StoryOverviewInfo();

        try
        {
            // On failure the critical error is shown, and the returned info keeps whatever fields
            // were set before the exception.
            AccessObject ao = new AccessObject(context, new ResourceIDBuilder().path(story_path + "/info"));

            info.title = ao.getString("title");
            info.description = ao.getString("description");
        }
        catch (Exception e)
        {
            BlockerError.showCritical(context, e);
        }

        return info;
    }

    @Override
    public int getTaps(Context context, String story_path)
    {
        String uid = getStoryUid(context, story_path);

        // -1 marks an unreadable uid; 0 marks a story with no stored total.
        return uid == null ? -1 : Prefs.getInt(context, KEY_PREFETCHED_TAPS_FOR_STORY_UID_ + uid, 0);
    }

    @Override
    public int getLikes(Context context, String story_path)
    {
        String uid = getStoryUid(context, story_path);

        return uid == null ? -1 : Prefs.getInt(context, KEY_PREFETCHED_LIKES_FOR_STORY_UID_ + uid, 0);
    }

    public static void setTaps(Context context, String uid, int val)
    {
        Prefs.putInt(context, KEY_PREFETCHED_TAPS_FOR_STORY_UID_ + uid, val);
    }

    public static void setLikes(Context context, String uid, int val)
    {
        Prefs.putInt(context, KEY_PREFETCHED_LIKES_FOR_STORY_UID_ + uid, val);
    }

    /**
     * Returns null, after showing a critical error, when the info resource or its uid cannot be
     * read. The callers in this class check for null.
     */
    public static String getStoryUid(Context context, String story_path)
    {
        String uid = null;

        try
        {
            uid = new AccessObject(context, new ResourceIDBuilder().path(story_path + "/info")).getString("uid");
        }
        catch (Exception e)
        {
            BlockerError.showCritical(context, e);
        }

        return uid;
    }

    public static void addTapToSend(Context context, String story_path)
    {
        String uid = getStoryUid(context, story_path);

        if (uid != null)
        {
            // A missing key counts as 0, so the first tap stores 1; a stored 4 becomes 5.
            int taps_to_send = Prefs.getInt(context, KEY_TAPS_TO_SEND_FOR_STORY_UID_ + uid, 0) + 1;
            Prefs.putInt(context, KEY_TAPS_TO_SEND_FOR_STORY_UID_ + uid, taps_to_send);
        }
    }

    public static int getTapsToSend(Context context, String story_path)
    {
        String uid = getStoryUid(context, story_path);

        // 0 when the uid cannot be read, so such stories are never chosen for sending.
        return uid == null ? 0 : Prefs.getInt(context, KEY_TAPS_TO_SEND_FOR_STORY_UID_ + uid, 0);
    }

    public static void clearTapsToSend(Context context, String uid)
    {
        Prefs.putInt(context, KEY_TAPS_TO_SEND_FOR_STORY_UID_ + uid, 0);
    }

    public static boolean alreadyLikedOrDisliked(Context context, String uid)
    {
        return Prefs.getBoolean(context, KEY_LIKE_OR_DISLIKE_SENT_FOR_STORY_UID_ + uid, false);
    }

    public static void likeStatusSent(Context context, String uid)
    {
        Prefs.putBoolean(context,KEY_LIKE_OR_DISLIKE_SENT_FOR_STORY_UID_ + uid, true);
    }

    private static boolean isLiked(Context context, String uid)
    {
        return Prefs.getBoolean(context, KEY_IS_LIKED_STORY_UID_ + uid, false);
    }

    public static void setLiked(Context context, String uid)
    {
        // Liked and disliked are written together, so at most one of them is true.
        Prefs.putBoolean(context, KEY_IS_LIKED_STORY_UID_ + uid, true);
        Prefs.putBoolean(context, KEY_IS_DISLIKED_STORY_UID_ + uid, false);
    }

    public static void setDisliked(Context context, String uid)
    {
        Prefs.putBoolean(context, KEY_IS_LIKED_STORY_UID_ + uid, false);
        Prefs.putBoolean(context, KEY_IS_DISLIKED_STORY_UID_ + uid, true);
    }

    private static boolean isDisliked(Context context, String uid)
    {
        return Prefs.getBoolean(context, KEY_IS_DISLIKED_STORY_UID_ + uid, false);
    }

    public static boolean isLikedToSend(Context context, String uid)
    {
        boolean already_sent = alreadyLikedOrDisliked(context, uid);

        // Once the sent flag is set this is false whatever the like state, so a later change of
        // mind is not reported.
        return already_sent ? false : isLiked(context, uid);
    }

    private static boolean isDislikedToSend(Context context, String uid)
    {
        boolean already_sent = alreadyLikedOrDisliked(context, uid);

        return already_sent ? false : isDisliked(context, uid);
    }

    public static boolean isLikedOrDislikedToSend(Context context, String uid)
    {
        // True while a like or dislike is stored and not yet reported. SendStatsService uses it to
        // pick stories and to decide whether to mark the status as sent.
        return isLikedToSend(context, uid) || isDislikedToSend(context, uid);
    }
}
