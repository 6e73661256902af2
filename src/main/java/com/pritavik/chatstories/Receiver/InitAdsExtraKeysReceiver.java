/*
 * Stores server-sent tap and like totals for each story and then tells listeners that they
 * changed. onReceive parses the JSON string in the intent extra and treats every key of its
 * "stories_stats" object as a story uid. It writes that story's "v" and "l" numbers through
 * StoryOverviewModel, then broadcasts ACTION_TAPS_LIKES_UPDATED once, after the loop.
 */
package com.pritavik.chatstories.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.libraryblock.Utils.BlockerError;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAdsExtraKeysReceiver extends BroadcastReceiver
{
    /**
     * Action of the broadcast sent after the totals are stored; the intent carries no extras.
     */
    public static String ACTION_TAPS_LIKES_UPDATED = "ACTION_TAPS_LIKES_UPDATED";

    Logger               logger                    = new Logger("receiver");

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String keys = intent.getStringExtra(InitAdsService.EXTRA_KEYS);
        logger.dlog("Received: " + keys);

        if (keys != null)
        {
            try
            {
                JSONObject keys_json = new JSONObject(keys);

                // isNull is true both for a missing key and for a JSON null, so a payload without
                // stats is ignored and nothing is broadcast.
                if (! keys_json.isNull("stories_stats"))
                {
                    JSONObject json = keys_json.getJSONObject("stories_stats");

                    Iterator<String> iter = json.keys(); //get all story uid-s
                    while (iter.hasNext())
                    {
                        String story_uid = iter.next();

                        // getInt throws JSONException when "v" or "l" is absent. Uids already
                        // handled keep their newly stored values, and the update broadcast is
                        // skipped.
                        int v = json.getJSONObject(story_uid).getInt("v"); //get total taps
                        int l = json.getJSONObject(story_uid).getInt("l"); //get total likes

                        StoryOverviewModel.setTaps(context, story_uid, v);
                        StoryOverviewModel.setLikes(context, story_uid, l);
                    }

                    context.sendBroadcast(new Intent(ACTION_TAPS_LIKES_UPDATED));
                }
            }
            catch (JSONException e)
            {
                BlockerError.showBlocker(context, e);
            }

        }
    }
}
