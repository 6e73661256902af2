/*
 * Loads one story through AccessObject from resources under story_path, and counts next clicks to
 * decide when to show a rate-us dialog. setupData reads the info, messages and styles resources,
 * in that order, into a StoryModel that the getters and read-progress methods then use. Click
 * counts and rating flags live in Prefs and are shared by every instance, so the rate-us cadence
 * spans all stories.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.BaseModel;
import com.pritavik.chatstories.Data.MessageBubbleStyle;
import com.pritavik.chatstories.Data.MessageModel;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.Data.RoleModel;
import com.pritavik.chatstories.Data.StoryModel;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryFragmentModelPresenter;
import com.pritavik.libraryblock.AccessBlock.AccessList;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

public class StoryFragmentModel extends BaseModel<IStoryFragmentModelPresenter> implements IStoryFragmentModel
{
    /**
     * Null until prepareInfo runs; getTitle, getMessageCount, getStory and the read-progress
     * methods all need it.
     */
    private StoryModel story_model;
    private String     story_path;

    /**
     * Next clicks since the rate-us dialog was last due; reset to 0 each time needShowRateUsDialog
     * returns true.
     */
    private static final String KEY_NEXT_CLICKED_TIMES = "KEY_NEXT_CLICKED_TIMES";
    private static final String KEY_RATE_LATER_MODE    = "KEY_RATE_LATER_MODE";
    private static final String KEY_APP_IS_RATED       = "KEY_APP_IS_RATED";
    /**
     * Total next clicks, which are only ever increased.
     */
    private static final String KEY_TOTAL_NEXT_CLICKS  = "KEY_TOTAL_NEXT_CLICKS";

    @Override
    public int getStoriesCount(Context context)
    {
        int stories = 0;

        try
        {
            // Counts the entries listed under the data resource. Any failure shows the blocker and
            // returns 0.
            stories = new AccessList(context, new ResourceIDBuilder().data()).list()
                                                                             .size();
        }
        catch (Exception e)
        {
            BlockerError.showBlocker(context, e);
        }

        return stories;
    }

    public StoryFragmentModel(IStoryFragmentModelPresenter presenter, String story_path)
    {
        super(presenter);
        this.story_path = story_path;
    }

    @Override
    public void setupData(Context context)
    {
        try
        {
            // Order matters: prepareInfo creates story_model, and the other two steps add to it.
            // The first exception stops the remaining steps and shows a critical error.
            prepareInfo(context);
            prepareMessages(context);
            prepareStyles(context);
        }
        catch (Exception e)
        {
            BlockerError.showCritical(context, e);
        }
    }

    private void prepareInfo(Context context) throws Exception
    {
        AccessObject info = new AccessObject(context, new ResourceIDBuilder().path(getInfoPath()));

        story_model = new StoryModel(getStylePath(), info.getString("title"),
                                     info.getString("description"));

        AccessObject roles = info.get("roles");

        // One RoleModel is added per roles entry, with an empty name when the entry has none, so
        // the role count and order follow the info resource.
        for (int i = 0; i < roles.length(); i++)
        {
            if (roles.get(i)
                     .contains("name"))
            {
                story_model.addRole(new RoleModel(roles.get(i)
                                                       .getString("name")));
            }
            else
            {
                story_model.addRole(new RoleModel(""));
            }
        }
    }

    private void prepareMessages(Context context) throws Exception
    {
        AccessObject messages = new AccessObject(context,
                                                 new ResourceIDBuilder().path(getMessagesPath())).get("messages");

        for (int i = 0; i < messages.length(); i++)
        {
            // body takes precedence. A media entry passes its whole object to MessageModel, and
            // entries with neither body, image nor video are dropped.
            if (messages.get(i)
                        .contains("body"))
            {
                story_model.addMessage(new MessageModel(messages.get(i)
                                                                .getInt("role"), messages.get(i)
                                                                                         .getString("body")));
            }
            else if (messages.get(i)
                             .contains("image") || messages.get(i)
                                                           .contains("video"))
            {
                story_model.addMessage(new MessageModel(messages.get(i)
                                                                .getInt("role"), messages.get(i)));
            }
        }
    }

    private void prepareStyles(Context context) throws Exception
    {
        AccessObject styles_json = new AccessObject(context, new ResourceIDBuilder().path(getStylePath()));

        story_model.setBubblesStyle(styles_json.getInt("bubbles_style"));

        AccessObject roles = styles_json.get("roles");

        // Each roles entry adds one bubble style, built from the name color, the message color and
        // the bubble overlay.
        for (int i = 0; i < roles.length(); i++)
        {
            story_model.addMessageBubbeStyle(
                    new MessageBubbleStyle(roles.get(i)
                                                .get("name")
                                                .getAttributeColor(), roles.get(i)
                                                                           .get("message")
                                                                           .getAttributeColor(),
                                           roles.get(i)
                                                .get("bubble")
                                                .getAttributeOverlay()));
        }
    }

    @Override
    public String getTitle()
    {
        return story_model.getTitle();
    }

    @Override
    public int getReadMessages(Context context)
    {
        return story_model.getReadMessages(context);
    }

    @Override
    public void setReadMessages(Context context, int count)
    {
        story_model.setReadMessages(context, count);
    }

    @Override
    public int getMessageCount()
    {
        return story_model.getMessageCount();
    }

    @Override
    public String getStylePath()
    {
        // Example: story_path "stories/a" gives "stories/a/styles"; the info and messages paths
        // follow the same pattern.
        return story_path + "/styles";
    }

    @Override
    public String getInfoPath()
    {
        return story_path + "/info";
    }

    @Override
    public String getMessagesPath()
    {
        return story_path + "/messages";
    }

    @Override
    public void oneMoreNextClick(Context context)
    {
        // Raises both the per-cycle count read by needShowRateUsDialog and the total count.
        int clicks = getNextClickedTimes(context);
        clicks++;
        setNextClickedTimes(context, clicks);
        increaseTotalNextClicks(context);
    }

    @Override
    public boolean needShowRateUsDialog(Context context)
    {
        // Returns true, and resets the cycle count, when the count is a positive multiple of the
        // threshold. Once the app is rated, the result is always false.
        boolean need = false;

        boolean is_app_rated = Prefs.getBoolean(context, KEY_APP_IS_RATED, false);

        if (! is_app_rated)
        {
            boolean is_rate_later_mode = Prefs.getBoolean(context, KEY_RATE_LATER_MODE, false);
            // The threshold is 20 clicks normally and 40 after the user chose rate later. Example:
            // the 20th click gives 20 % 20 == 0, so the dialog is due and the count goes back to
            // 0.
            int     count              = is_rate_later_mode ? 40 : 20;

            int clicks = getNextClickedTimes(context);

            // The nonzero check keeps a fresh count of 0 from counting as due.
            if (clicks % count == 0 && clicks != 0)
            {
                need = true;
                setNextClickedTimes(context, 0);
            }
        }

        return need;
    }

    private void increaseTotalNextClicks(Context context)
    {
        int clicks = Prefs.getInt(context, KEY_TOTAL_NEXT_CLICKS, 0);
        clicks++;
        Prefs.putInt(context, KEY_TOTAL_NEXT_CLICKS, clicks);
    }

    /**
     * Static, so reading the total needs no model instance.
     */
    public static int getTotalNextClicks(Context context)
    {
        return Prefs.getInt(context, KEY_TOTAL_NEXT_CLICKS, 0);
    }

    private int getNextClickedTimes(Context context)
    {
        return Prefs.getInt(context, KEY_NEXT_CLICKED_TIMES, 0);
    }

    private void setNextClickedTimes(Context context, int times)
    {
        Prefs.putInt(context, KEY_NEXT_CLICKED_TIMES, times);
    }

    @Override
    public void appRated(Context context)
    {
        // Nothing in this class clears this flag, so needShowRateUsDialog returns false from then
        // on.
        Prefs.putBoolean(context, KEY_APP_IS_RATED, true);
    }

    @Override
    public void setRateLater(Context context)
    {
        // Doubles the threshold to 40 for all later checks; this class never unsets the flag.
        Prefs.putBoolean(context, KEY_RATE_LATER_MODE, true);
    }

    @Override
    public StoryModel getStory()
    {
        return story_model;
    }

    @Override
    public void readAgain(Context context)
    {
        // Resets read progress to 0, so reading the story starts over.
        story_model.setReadMessages(context, 0);
    }
}
