/*
 * Sends each story's pending tap count and unreported like to a stats API, one request per story,
 * and stops itself once every request has been answered. onStartCommand builds the shared Retrofit
 * client, then calls sendStats at once if the device is online, or else waits on a
 * ConnectivityChangeReceiver until it connects. sendStats gathers the stories with pending taps or
 * an unreported like or dislike and posts one JSON body per story. Pending state is cleared only
 * for requests that succeed. The static run_threads counter pairs each willOpenThread with a
 * tryClose, and stopSelf runs when the counter drops below one.
 */
package com.pritavik.chatstories.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.Utils.MainThreadExecutor;
import com.pritavik.chatstories.MainScreen.model.MainScreenModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.libraryblock.Ads.ConnectivityChangeReceiver;
import com.pritavik.libraryblock.Utils.BlockerError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SendStatsService extends Service
{
    /**
     * Built once by initApi and shared by every instance, since both it and retrofit are static.
     */
    private static IStatsApi statsApi;

    private static final String EXTRA_APPID = "EXTRA_APPID";

    /**
     * Count of outstanding work: one for the sendStats pass itself plus one per queued request.
     * Example: three stories to send raise it to 4; the final tryClose in sendStats and the three
     * callbacks bring it back to 0.
     */
    private static volatile int run_threads = 0;

    private static Retrofit retrofit;
    private        Logger   logger = new Logger("stats");
    private        Context  context;
    private ConnectivityChangeReceiver connectivity_receiver;
    /**
     * Guards onStartCommand so that a start arriving while a pass is running does not begin a
     * second pass.
     */
    private boolean is_started = false;

    private void willOpenThread()
    {
        run_threads++;
    }

    private void tryClose()
    {
        run_threads--;

        if (run_threads < 1)
        {
            // Only now may a start send again: the taps and likes sent have been answered.
            is_started = false;
            stopSelf();
        }
    }

    private void sendStats(final String app_id)
    {
        willOpenThread();

        // The model is built with a null presenter and used only for loadStories; each returned
        // entry is treated as a story path.
        MainScreenModel model = new MainScreenModel(null);
        String[]        list  = model.loadStories(context);

        ArrayList<Pair<String, Integer>> data = new ArrayList<Pair<String, Integer>>();

        for (String story_path : list)
        {
            String uid           = StoryOverviewModel.getStoryUid(context, story_path);
            int    views_to_send = StoryOverviewModel.getTapsToSend(context, story_path);

            // A story qualifies when it has taps to send or a like or dislike that has not been
            // reported. A dislike alone gives a body with views 0 and no likes key.
            if (views_to_send > 0 || StoryOverviewModel.isLikedOrDislikedToSend(context, uid))
            {
                // Counted before any request is queued, so the counter already includes every
                // request when the first answer arrives.
                willOpenThread();
                data.add(new Pair<String, Integer>(uid, views_to_send));
            }
        }

        try
        {
            if (data.size() == 0)
            {
                logger.dlog("nothing to send, will stop soon...");
            }

            for (Pair<String, Integer> d : data)
            {
                JSONObject stats_json = new JSONObject();
                final String uid = d.first;
                stats_json.put("story_uid", uid);
                // views may be 0; the likes key is added only as 1, for an unreported like.
                stats_json.put("views", d.second);

                if (StoryOverviewModel.isLikedToSend(context, uid))
                {
                    stats_json.put("likes", 1);
                }

                logger.dlog("Sending stats " + stats_json.toString());

                // enqueue runs the call asynchronously, and the answer comes back through this
                // callback on the executor set in initApi.
                statsApi.sendStats(app_id, stats_json.toString()).enqueue(new Callback<String>()
                {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response)
                    {
                        // An HTTP error status is a failure too: the counters are kept.
                        if (! response.isSuccessful())
                        {
                            onFailure(call, new Exception("HTTP " + response.code()));
                            return;
                        }

                        logger.dlog("Sending stats for uid " + uid + " - OK!");

                        StoryOverviewModel.clearTapsToSend(context, uid);

                        // Marks the like or dislike as reported. After that,
                        // isLikedOrDislikedToSend is false for this uid, and later passes skip the
                        // story unless it has taps pending.
                        if (StoryOverviewModel.isLikedOrDislikedToSend(context, uid))
                        {
                            StoryOverviewModel.likeStatusSent(context,uid);
                        }

                        tryClose();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t)
                    {
                        logger.dlog("Sending stats for uid " + uid + " - FAILED");
                        // A failed request leaves the pending taps and like state as they were, so
                        // the next start of the service retries them.
                        tryClose();
                    }
                });

            }
        }
        catch (JSONException e)
        {
            BlockerError.showBlocker(context, e);
        }

        // Balances the willOpenThread at the top of sendStats. With no data this is the only
        // tryClose, and it stops the service straight away.
        tryClose();
    }

    /**
     * Creates the client and the API once per process; later calls keep the existing objects. The
     * base URL comes from the stats_api_url system property, with a built-in default.
     */
    private static void initApi()
    {
        // Init Retrofit
        if (retrofit == null)
        {
            retrofit = new Retrofit.Builder().baseUrl(System.getProperty("stats_api_url", "https://adnetwork.example/"))
                                             .addConverterFactory(ScalarsConverterFactory.create())
                                             // Answers on the main thread, as Retrofit does on
                                             // Android, so tryClose never runs on two threads.
                                             .callbackExecutor(new MainThreadExecutor())
                                             .build();
        }

        // Init Api
        if (statsApi == null)
        {
            statsApi = retrofit.create(IStatsApi.class);
        }
    }

    /**
     * Entry point for callers: starts the service with the app id extra that onStartCommand
     * requires.
     */
    public static void init(Context context, String appid)
    {
        Intent intent = new Intent(context, SendStatsService.class);
        intent.putExtra(EXTRA_APPID, appid);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent can arrive when the system restarts a sticky service; nothing is sent in
        // that case.
        if (intent == null)
        {
            return START_NOT_STICKY;
        }

        if (! intent.hasExtra(EXTRA_APPID))
        {
            // Starting the service any other way ends in this uncaught exception.
            throw new RuntimeException("Start this service with SendStatsService.init(...) function");
        }

        final String app_id = intent.getStringExtra(EXTRA_APPID);


        // The app id of a start that arrives while a pass is running is not used.
        if (! is_started)
        {
            initApi();
            logger.wlog("started");
            is_started = true;
            // context is assigned before the connectivity check and before the callbacks that read
            // it.
            context = this;

            if (ConnectivityChangeReceiver.isConnected(context))
            {
                logger.dlog("already connected");
                sendStats(app_id);
            }
            else
            {
                // The receiver unregisters itself on the first CONNECTED state and then sends, so
                // one registration gives at most one send.
                connectivity_receiver = new ConnectivityChangeReceiver()
                {
                    @Override
                    protected void changed(State state)
                    {
                        if (state == State.CONNECTED)
                        {
                            logger.wlog("unregistering receiver");
                            connectivity_receiver.unregister(SendStatsService.this.context);
                            sendStats(app_id);
                        }
                    }
                };

                logger.dlog("registering receiver");
                connectivity_receiver.register(context);
            }
        }

        // START_STICKY asks the system to recreate the service if it is killed; the restart may
        // come with the null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // connectivity_receiver is set only when the device was offline at start.
        if (connectivity_receiver != null)
        {
            logger.wlog("unregistering receiver");
            connectivity_receiver.unregister(context);
        }

        logger.elog("destroy");
        super.onDestroy();
    }
}
