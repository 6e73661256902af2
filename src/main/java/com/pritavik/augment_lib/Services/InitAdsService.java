/*
 * Android started service that fetches ad settings for an app id from a remote API through
 * Retrofit and hands them to Ads. init starts it with the app id. The first onStartCommand marks
 * the settings invalid, then fetches at once if the device is connected, or else waits for a
 * connectivity receiver to report CONNECTED. The JSON body is parsed into an AdsSettings, the
 * white-label flag goes to GameUtils and the raw JSON is broadcast. Then Ads.updateSettings runs,
 * AppLovin is initialized if chosen, a second broadcast announces valid settings and the service
 * stops itself. The Retrofit client and API are static and built once per process.
 */
package com.pritavik.augment_lib.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Ads.AdsSettings;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.augment_lib.Utils.MainThreadExecutor;
import com.pritavik.libraryblock.Ads.ConnectivityChangeReceiver;
import com.pritavik.libraryblock.Utils.BlockerError;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class InitAdsService extends Service {

    /**
     * Broadcast action carrying the whole response JSON as a string under EXTRA_KEYS;
     * parseAdsSettings sends it before Ads is updated.
     */
    public static final String ACTION_INIT_ADS_EXTRA_KEYS="com.pritavik.augment_lib.Services.ACTION_INIT_ADS_EXTRA_KEYS";
    public static final String EXTRA_KEYS="EXTRA_KEYS";
    /**
     * Broadcast without extras, sent only after Ads.updateSettings, so receivers see the new Ads
     * state.
     */
    public static final String ACTION_RECEIVED_VALID_ADS_SETTINGS="ACTION_RECEIVED_VALID_ADS_SETTINGS";

    private static final String EXTRA_APPID="EXTRA_APPID";
    private static Retrofit retrofit;
    private static IAdsApi adsApi;
    private ConnectivityChangeReceiver connectivity_receiver;

    private Logger logger=new Logger("service");

    /**
     * Per instance: repeated start commands to a running instance are ignored, and once stopSelf
     * destroys it, a new instance fetches again.
     */
    private boolean is_started=false;
    private Context context;

    public InitAdsService() {
    }

    private static void initApi()
    {
        // The scalar converter hands the body over as a raw String, which initAds parses with
        // JSONObject; the base URL comes from the "ads_api_url" system property when set.
        if(retrofit==null){
            retrofit=new Retrofit.Builder()
                    .baseUrl(System.getProperty("ads_api_url", "https://ads-config.example/"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    // Answers on the main thread, as Retrofit does on Android: the blocker needs it.
                    .callbackExecutor(new MainThreadExecutor())
                    .build();
        }

        if(adsApi==null){
            adsApi=retrofit.create(IAdsApi.class);
        }
    }

    /**
     * Start via this function!
     *
     * @param context
     * @param appid
     */
    public static void init(Context context, String appid)
    {

        // The app id travels as an extra; onStartCommand throws when it is missing, so any other
        // way of starting the service fails.
        Intent intent=new Intent(context, InitAdsService.class);
        intent.putExtra(EXTRA_APPID, appid);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, which the system delivers when it restarts a sticky service, returns
        // START_NOT_STICKY and triggers no fetch.
        int result= START_STICKY;

        if(intent==null){
            result= START_NOT_STICKY;
        } else {

            if(!intent.hasExtra(EXTRA_APPID)){
                throw new RuntimeException("Start this service with InitAdsService.init(...) function");
            }
            final String app_id=intent.getStringExtra(EXTRA_APPID);

            if(!is_started)
            {
                initApi();

                logger.wlog("started");
                is_started=true;
                // The service itself is the context used later for the receiver, the blocker and
                // GameUtils.
                context=this;

                // invalidating ads settings (now we have none)
                Ads.invalidateSettingsNow();

                // checking for connectivity via receiver
                if(ConnectivityChangeReceiver.isConnected(context))
                {
                    logger.dlog("already connected");
                    initAds(app_id);

                } else {

                    // The receiver unregisters itself on the first CONNECTED state before
                    // fetching, so a later reconnect does not start a second fetch.
                    connectivity_receiver=new ConnectivityChangeReceiver() {
                        @Override
                        protected void changed(State state) {
                           if(state==State.CONNECTED)
                           {
                               logger.wlog("unregistering receiver");
                               connectivity_receiver.unregister(context);
                               initAds(app_id);
                           }
                        }
                    };
                    logger.dlog("registering receiver");
                    connectivity_receiver.register(context);
                }


            }

        }

        return result;
    }


    private void parseAdsSettings(AdsSettings settings, JSONObject o) throws JSONException
    {
        //--------------- Settings in any case
        // {"banner":"admob","interstitials":"","exists":true,"error":false,"banner_keys":{"admob_ad_unit_id":"<ADMOB_AD_UNIT_ID>","facebook_placement_id":"<FACEBOOK_PLACEMENT_ID>"},"interstitials_keys":[],"WL":false}
        //


        // interstitials_type
        String interstitial_type=o.getString("interstitials");

        // interstitials_keys
        JSONObject interstitial_keys=networkKeys(o, "interstitials_keys");

        // A chosen network requires its key, since getString throws JSONException when it is
        // missing; any other value, such as "", leaves INTERSTITIAL_NONE and the key empty.
        settings.interstitial_type= AdsSettings.InterstitialType.INTERSTITIAL_NONE;

        if(interstitial_type.equals("appodeal")){
            settings.interstitial_type= AdsSettings.InterstitialType.INTERSTITIAL_APPODEAL;

            settings.interstitial_appodeal_key=interstitial_keys.getString("appodeal_key");
        }

        if(interstitial_type.equals("applovin")){
            settings.interstitial_type= AdsSettings.InterstitialType.INTERSTITIAL_APPLOVIN;

            settings.interstitial_applovin_key=interstitial_keys.getString("applovin_key");
        }

        // banner_type
        settings.banner_type= AdsSettings.UserBannerType.BANNER_NONE;

        // Banner parsing follows the same rule: "admob" or "facebook" needs its key, and anything
        // else gives BANNER_NONE.
        String banner_type=o.getString("banner");

        // banner_keys
        JSONObject banner_keys=networkKeys(o, "banner_keys");

        if(banner_type.equals("admob")){
            settings.banner_type= AdsSettings.UserBannerType.BANNER_ADMOB;

            settings.banner_admob_adunit=banner_keys.getString("admob_ad_unit_id");
        }

        if(banner_type.equals("facebook")){
            settings.banner_type= AdsSettings.UserBannerType.BANNER_FACEBOOK;

            settings.banner_facebook_adplacement=banner_keys.getString("facebook_placement_id");
        }

        // white label
        boolean whitelabel=o.getBoolean("WL");
        // "WL" is required, because getBoolean throws when it is absent; the flag is stored before
        // any ad setting is applied.
        GameUtils.updateWhitelabel(context, whitelabel);

        // send keys
        Intent extra_keys_intent=new Intent(ACTION_INIT_ADS_EXTRA_KEYS);
        // The broadcast carries the full response, including fields not parsed here.
        extra_keys_intent.putExtra(EXTRA_KEYS, o.toString());
        sendBroadcast(extra_keys_intent);
    }

    /**
     * The server sends an empty array instead of an object when no network is chosen; that reads
     * as no keys. A missing field still throws.
     */
    private static JSONObject networkKeys(JSONObject o, String name) throws JSONException
    {
        // For example, "interstitials_keys":[] gives an empty object, and a getString on it throws
        // only if that network was chosen.
        Object keys=o.get(name);
        return keys instanceof JSONObject ? (JSONObject) keys : new JSONObject();
    }

    private void initAds(final String app_id) {

        // The call is asynchronous; its callbacks arrive on the executor set in initApi.
        Call<String> call_settings= adsApi.getSettings(app_id);

        call_settings.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A non-success HTTP response is only logged. There is no retry, the settings stay
                // invalid and the service stops, so a later start fetches them again.
                if(!response.isSuccessful())
                {
                    logger.elog("Response is bad: "+response);
                    stopSelf();
                } else {
                    AdsSettings settings=new AdsSettings();
                    JSONObject o = null;

                    try {
                        // Any JSONException from the body or from parsing shows the blocker and
                        // stops the service without updating Ads, so the settings stay invalid.
                        o = new JSONObject(response.body());
                        logger.dlog("Ads response: "+o);
                        parseAdsSettings(settings, o);
                    } catch (JSONException e) {

                        BlockerError.showBlocker(context, e);
                        stopSelf();
                        return;
                    }

                    gotSettings(settings);
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure is only logged and is not retried; a later start fetches again.
                logger.elog("Failed to init ads: "+t);
                stopSelf();
            }
        });

    }

    private void gotSettings(AdsSettings settings)
    {
        if(settings!=null)
        {
            // update statuses now
            Ads.updateSettings(context, settings);

            if(settings.interstitial_type == AdsSettings.InterstitialType.INTERSTITIAL_APPLOVIN){
                // The SDK is initialized with the same key that Ads later passes to
                // getAppLovinSdk.
                getAppLovinSdk(context, settings.interstitial_applovin_key).initializeSdk();
            }

            // sending broadcast and stopping service
            sendBroadcast(new Intent(ACTION_RECEIVED_VALID_ADS_SETTINGS));
            logger.dlog("ads updated, broadcast sent");
            stopSelf();
        }
    }

    /**
     * Get Applovin SDK
     * @param context
     * @param key
     * @return
     */
    public static AppLovinSdk getAppLovinSdk(Context context, String key)
    {
        // Ads and gotSettings both go through this method, so they ask for the SDK with the same
        // key and user settings.
        AppLovinSdkSettings applovin_settings= AppLovinSdkUtils.retrieveUserSettings(context);
        return AppLovinSdk.getInstance(key, applovin_settings, context);
    }



    @Override
    public void onDestroy() {
        // The receiver exists only when the service started offline; unregistering it here covers
        // a service destroyed before it connected.
        if(connectivity_receiver!=null)
        {
            logger.wlog("unregistering receiver");
            connectivity_receiver.unregister(context);
        }
        logger.elog("destroy");
        super.onDestroy();
    }
}
