package com.pritavik.augment_lib.Services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Ads settings server. The body is the JSON that InitAdsService parses (see AdsSettings).
 */
public interface IAdsApi {

    @GET("settings")
    Call<String> getSettings(@Query("app_id") String app_id);
}
