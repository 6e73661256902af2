package com.pritavik.augment_lib.Tracking;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Install and session tracking server.
 */
public interface ITrackingApi {

    /**
     * @param type 0 for an install, 1 for sessions
     * @param date day of the report, dd-MM-yyyy
     * @param count number of installs or sessions reported
     */
    @FormUrlEncoded
    @POST("track")
    Call<String> sendStats(@Field("app_id") String app_id, @Field("type") int type,
                           @Field("date") String date, @Field("count") int count);
}
