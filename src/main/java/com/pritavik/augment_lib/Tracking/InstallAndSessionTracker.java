package com.pritavik.augment_lib.Tracking;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.augment_lib.Logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * IntentService handles each start on a worker thread, one intent at a time. Every appOpened call
 * causes one session report, plus an install report until one has succeeded.
 */
public class InstallAndSessionTracker extends IntentService {

    private static ITrackingApi trackingApi;
    private static Retrofit retrofit;
    private static Logger logger = new Logger("tracking");

    private final String KEY_WAS_FIRST_INSTALL_SENT = "KEY_WAS_FIRST_INSTALL_SENT";

    private String app_id;
    private static final String EXTRA_APP_ID = "EXTRA_APP_ID";

    private final String KEY_SESSIONS_TO_SEND_COUNT = "KEY_SESSIONS_TO_SEND_COUNT";

    public InstallAndSessionTracker() {
        super("InstallAndSessionTracker");
    }

    /**
     * Retrofit and the API are static and built lazily, so every service instance shares one
     * client.
     */
    private static void initApi() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("tracking_api_url", "https://stats.tracker.example/"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

        }
        if (trackingApi == null) {
            trackingApi = retrofit.create(ITrackingApi.class);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        initApi();
        app_id = intent.getStringExtra(EXTRA_APP_ID);
        // The flag is only set on a successful response. Until one arrives, every launch sends
        // the install report again.
        if (!Prefs.getBoolean(this, KEY_WAS_FIRST_INSTALL_SENT, false)) {
            newInstall();
        }
        newSession();
    }

    private String getApp() {
        return app_id;
    }

    private String getDate() {
        // Day-month-year in the device's default time zone, in ASCII digits whatever the locale.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        return dateFormat.format(new Date());
    }

    private void newInstall() {
        trackingApi.sendStats(getApp(), 0, getDate(), 1).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                logger.dlog("Response: " + response);
                // Retrofit calls onResponse for any HTTP reply, including error statuses; only a
                // success stops further install reports.
                if (response.isSuccessful()) {
                    Prefs.putBoolean(InstallAndSessionTracker.this, KEY_WAS_FIRST_INSTALL_SENT, true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                logger.dlog("Failure: " + t);
            }
        });
    }

    private void saveSessions(int count) {
        Prefs.putInt(this, KEY_SESSIONS_TO_SEND_COUNT, count);
    }

    private void newSession() {
        // This is the stored backlog of unsent sessions plus this one. After two failed sends the
        // store holds 2, so the next launch sends 3.
        final int sessions_to_send = Prefs.getInt(this, KEY_SESSIONS_TO_SEND_COUNT, 0) + 1;
        trackingApi.sendStats(getApp(), 1, getDate(), sessions_to_send).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                logger.dlog("Response: " + response);
                // Success clears the backlog. An error status, like a failure, stores the count
                // just sent, so that count is carried into the next attempt.
                saveSessions(response.isSuccessful() ? 0 : sessions_to_send);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                logger.dlog("Failure: " + t);
                saveSessions(sessions_to_send);
            }
        });
    }

    public static void appOpened(Context context, String app_id) {
        logger.dlog("App opened: " + context.getPackageName() + " id: " + app_id);
        Intent intent = new Intent(context, InstallAndSessionTracker.class);
        intent.putExtra(EXTRA_APP_ID, app_id);
        context.startService(intent);
    }

}
