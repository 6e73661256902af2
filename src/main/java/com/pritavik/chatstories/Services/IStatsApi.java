package com.pritavik.chatstories.Services;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Stats endpoint used by SendStatsService. stats_json is e.g.
 * {"story_uid": "story_1", "views": 3, "likes": 1}, with "likes" only for a like.
 */
public interface IStatsApi
{
    @FormUrlEncoded
    @POST("stats")
    Call<String> sendStats(@Field("app_id") String app_id, @Field("stats") String stats_json);
}
